/*
 * Data class carrying one version string, exposed as an McpLifecycleListener.
 */
package app.runtime

data class AlreadyLatest(
    val version: String,
) : McpLifecycleListener
