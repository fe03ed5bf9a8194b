package app.agent.status

data class RateLimitGroup(
    val id: String,
    val label: String?,
    val fiveHour: RateLimitWindow?,
    val weekly: RateLimitWindow?,
) {
    /**
     * Highest used percent across both windows; null only when fiveHour and weekly are both null.
     */
    fun maxUsedPercent(): Float? = listOfNotNull(fiveHour?.usedPercent, weekly?.usedPercent).maxOrNull()

    /** Mean used percent of the windows present; null only when both are null. */
    val averageUsedPercent: Float?
        get() = listOfNotNull(fiveHour?.usedPercent, weekly?.usedPercent).takeIf { it.isNotEmpty() }?.average()?.toFloat()
}
