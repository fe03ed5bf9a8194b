/*
 * Checked exception that carries only a message string, no cause.
 */
package app.runtime;

public final class McpConfigException extends Exception {
    public McpConfigException(final String message) {
        super(message);
    }
}
