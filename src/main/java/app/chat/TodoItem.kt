/*
 * Holds one to-do entry's text, status and priority as plain strings.
 */
package app.chat

data class TodoItem(
    val content: String,
    val status: String,
    val priority: String,
)
