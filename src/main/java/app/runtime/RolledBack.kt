/*
 * Update event that records a rollback from one version string to another.
 */
package app.runtime

data class RolledBack(
    val fromVersion: String,
    val toVersion: String,
) : UpdateEvent
