package app.chat

/** The session whose title the chat bar shows. */
typealias ChatState = SessionInfo
