package app.chat

/** A part of a chat message (text, reasoning, tool call, patch, image, todo list, error). */
interface Identifiable {
    val id: String
}
