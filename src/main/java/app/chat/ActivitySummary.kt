/*
 * Bundles counts per key, a reasoning count, the running activity kind and an error flag.
 */
package app.chat

internal data class ActivitySummary(
    val counts: Map<Any, Int>,
    val reasoningCount: Int,
    val running: ActivityKind?,
    val hasError: Boolean
)
