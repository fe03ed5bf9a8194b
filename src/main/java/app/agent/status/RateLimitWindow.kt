/*
 * Percent used in one rate-limit window and its optional reset time.
 */
package app.agent.status

data class RateLimitWindow(
    val usedPercent: Float,
    val resetsAtEpochSeconds: Long?,
)
