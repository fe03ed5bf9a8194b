/*
 * Declares no members, so implementing it adds a type but no behaviour.
 */
package app.runtime;

public interface Listener {
}
