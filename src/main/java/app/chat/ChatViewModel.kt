package app.chat

/** The chat screen's view model under the name the chat jobs and the navigation use. */
typealias ChatViewModel = SessionViewModel
