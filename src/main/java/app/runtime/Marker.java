/*
 * Declares no members; implementing it adds a type and nothing else.
 */
package app.runtime;

public interface Marker {
}
