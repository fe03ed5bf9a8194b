package app.runtime

/**
 * How much the Antigravity agent may do without asking. [id] is the value the chat's mode menu
 * uses; [flags] are passed to every `agy` run in that mode. The name is what the permission mode
 * file and the session records store.
 */
enum class AgentMode(val id: String, val flags: List<String>) {
    DEFAULT("default", emptyList()),
    PLAN("plan", listOf("--approval-mode", "plan")),
    FULL_ACCESS("full-access", listOf("--approval-mode", "yolo"));

    companion object {
        /** Unknown ids fall back to [DEFAULT]. */
        @JvmStatic
        fun fromId(id: String?): AgentMode = entries.firstOrNull { it.id == id } ?: DEFAULT

        /** Null for a missing or unknown name. */
        @JvmStatic
        fun findModeByName(name: String?): AgentMode? = entries.firstOrNull { it.name == name }
    }
}

typealias AntigravityPermissionMode = AgentMode
