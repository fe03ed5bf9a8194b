/*
 * Immutable snapshot of one local runtime process's id, memory, uptime, restarts and last exit.
 */
package app.runtime

data class LocalRuntimeProcessMetrics(
  val pid: Long?,
  val rssBytes: Long?,
  val uptimeMillis: Long,
  val restartCount: Int,
  val lastExitCode: Int?,
  val lastExitAtMillis: Long?,
)
