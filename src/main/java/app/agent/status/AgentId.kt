package app.agent.status

import com.dalvaro.andcode.R

/**
 * The agent runtimes a connection can drive. [id] is the text form kept in settings, [key] the
 * component name written into the runtime metadata.
 */
enum class AgentId(val id: String, val key: String, val labelRes: Int) {
    OPEN_CODE("opencode", "opencode", R.string.agent_opencode),
    CLAUDE_CODE("claude-code", "claude-code", R.string.agent_claude_code),
    ANTIGRAVITY("antigravity", "antigravity", R.string.agent_antigravity),
    CODEX("codex", "codex", R.string.agent_codex);

    companion object : AgentIdCompanion()
}

open class AgentIdCompanion {
    /** Null for a null or unknown id. */
    fun fromId(id: String?): AgentId? = AgentId.entries.firstOrNull { it.id == id }
}

/** The setup screens name the same agents as local agents. */
typealias LocalAgent = AgentId
