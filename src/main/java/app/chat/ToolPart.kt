package app.chat

/**
 * One tool call. output is cut to 4000 characters, with truncated set; todos are filled only for
 * the todowrite tool.
 */
data class ToolPart(
    override val id: String,
    val tool: String,
    val status: ToolStatus,
    val title: String?,
    val command: String?,
    val output: String?,
    val truncated: Boolean,
    val error: String?,
    val todos: List<TodoItem>,
) : Identifiable

enum class ToolStatus { PENDING, RUNNING, COMPLETED, ERROR, UNKNOWN }
