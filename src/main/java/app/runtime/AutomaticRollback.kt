/*
 * Update event carrying the failed version, the version restored in its place, and the reason.
 */
package app.runtime

data class AutomaticRollback(val failedVersion: String, val restoredVersion: String, val reason: String) : UpdateEvent
