/*
 * Holds rate-limit groups with their update time and picks the group that suits a model name.
 */
package app.agent.status

data class SubscriptionRateLimit(
    val groups: List<RateLimitGroup>,
    val updatedAtMs: Long
) {
    /**
     * An empty list gives null and a single group is returned as is. Claude or GPT models prefer a
     * group whose id or label mentions claude, gpt or 3p, and Gemini or orchestrator models prefer
     * one mentioning gemini. Otherwise the highest averageUsedPercent wins, with a missing value
     * counted as -1, so "llama" picks a group at 80 over one at 40.
     */
    fun selectForModel(model: String?): RateLimitGroup? {
        if (groups.isEmpty()) return null
        if (groups.size == 1) return groups.first()

        val normalized = model?.lowercase().orEmpty()
        val preferred = when {
            "claude" in normalized || "gpt" in normalized ->
                groups.firstOrNull { group ->
                    val label = "${group.id} ${group.label.orEmpty()}".lowercase()
                    "claude" in label || "gpt" in label || "3p" in label
                }
            "gemini" in normalized || "orchestrator" in normalized ->
                groups.firstOrNull { group ->
                    val label = "${group.id} ${group.label.orEmpty()}".lowercase()
                    "gemini" in label
                }
            else -> null
        }
        return preferred
            ?: groups.maxByOrNull { it.averageUsedPercent ?: -1f }
            ?: groups.first()
    }
}
