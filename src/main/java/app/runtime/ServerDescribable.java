/*
 * Declares one method, description(), that returns a String.
 */
package app.runtime;

public interface ServerDescribable {
    String description();
}
