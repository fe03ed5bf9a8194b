/*
 * Update event carrying an attempted version, a restored version and a reason.
 */
package app.runtime

data class RollbackFailedRestored(
    val attemptedVersion: String,
    val restoredVersion: String,
    val reason: String,
) : UpdateEvent
