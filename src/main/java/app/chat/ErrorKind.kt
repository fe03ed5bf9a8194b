package app.chat

/** What a failed call means for the chat: a connection that may come back, or anything else. */
enum class ErrorKind { TRANSIENT_CONNECTION, OTHER }

/** The name the health and event paths use for the error kinds. */
typealias ChatOptions = ErrorKind
