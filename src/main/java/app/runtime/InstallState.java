/*
 * Marker interface with no members; InstallStep is one implementation.
 */
package app.runtime;

public interface InstallState {
}
