package app.chat

/** One row of the chat transcript: a user message, an answer body, an activity group, a todo card... */
sealed interface Identifiable2 {
    val id: String
}
