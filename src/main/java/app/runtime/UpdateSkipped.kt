/*
 * Update event noting that the given version was skipped.
 */
package app.runtime

data class UpdateSkipped(val version: String, ) : UpdateEvent
