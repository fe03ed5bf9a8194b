package app.runtime

/** What a Claude Code hook asks the app: consent for a tool, a question, or an MCP elicitation. */
enum class RequestKind { PERMISSION, QUESTION, ELICITATION }

typealias MessageKind = RequestKind

/** A request of the Claude permission bridge the app has not answered yet. */
data class PendingRequest(
    val requestId: String,
    val androidSessionId: String,
    val kind: RequestKind,
    val toolName: String,
    val toolInputJson: String,
    val label: String,
    val claudeSessionId: String?,
)
