/*
 * Runtime status for an update: versions, optional progress, current step.
 */
package app.agent.status

data class Updating(
    val currentVersion: String,
    val targetVersion: String?,
    val progress: Float?,
    val step: String,
) : RuntimeStatus
