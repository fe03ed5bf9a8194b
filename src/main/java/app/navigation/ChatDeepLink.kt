package app.navigation

/**
 * A request, from a notification or another intent, to open [sessionId] in the chat. [id] grows
 * with every request, so opening the same session twice still gives two distinct values;
 * [runtimeId] is null when the intent names no runtime.
 */
data class ChatDeepLink(
    val id: Long,
    val sessionId: String,
    val runtimeId: String?,
)
