package app.runtime

import app.agent.status.RuntimeStatus

/**
 * Groups one snapshot of a local runtime's health: status, ABI, port, disk usage, process metrics,
 * tools, log tail, restarts and last exit, stamped with collection time.
 */
data class LocalRuntimeDiagnostics(
    val status: RuntimeStatus,
    val version: String?,
    val abi: String,
    val port: Int?,
    val runtimeBytes: Long,
    val freeBytes: Long,
    val process: LocalRuntimeProcessMetrics?,
    val tools: List<String>,
    val logTail: String,
    val collectedAtMillis: Long,
    val restartCount: Int,
    val lastExitCode: Int?,
    val lastExitAtMillis: Long?,
)
