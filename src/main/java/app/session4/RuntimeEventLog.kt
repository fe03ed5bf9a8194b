/*
 * One log entry, stamped with its creation time in epoch milliseconds.
 */
package app.session4

data class RuntimeEventLog(
    val timestamp: Long = System.currentTimeMillis(),
    val title: String,
    val detail: String? = null,
    val sessionId: String? = null,
)
