package app.runtime

import app.agent.status.SubscriptionRateLimit

/** Everything one parsed line can produce. Fields are null/empty when the line didn't touch them. */
data class Parsed(
    val events: List<AgentEventEntity> = emptyList(),
    val messages: List<AgentMessageEntity> = emptyList(),
    /** Claude's session id, when this line carried one. */
    val claudeSessionId: String? = null,
    /** Resolved model id, when this line carried one. */
    val resolvedModel: String? = null,
    /** Replacing todo checklist, when this line carried one. */
    val todos: List<TodoItem>? = null,
    /** Slash-command catalog, when this line carried one. */
    val slashCommands: List<SlashCommandSpec>? = null,
    /** Skill names, when this line carried them. */
    val skills: List<String>? = null,
    /** Subscription rate-limit reading, when this line carried one. */
    val rateLimit: SubscriptionRateLimit? = null,
    /** True when this line ended the current turn. */
    val turnFinished: Boolean = false,
    /** Error detail for a failed turn. */
    val errorMessage: String? = null,
)
