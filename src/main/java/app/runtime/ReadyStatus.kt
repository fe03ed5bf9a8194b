/*
 * Install state marking the runtime as ready, with its version string.
 */
package app.runtime

data class ReadyStatus(
    val version: String,
) : InstallState {
    override fun toString(): String = "Ready(version=$version)"
}
