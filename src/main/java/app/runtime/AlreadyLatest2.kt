/*
 * Data holder of one version string, printed as AlreadyLatest(version=...).
 */
package app.runtime

data class AlreadyLatest2(val version: String) : McpStateListener {
    override fun toString(): String = "AlreadyLatest(version=$version)"
}
