/*
 * Empty interface with no methods; implementers take on no obligations.
 */
package app.runtime;

public interface McpLifecycleListener {
}
