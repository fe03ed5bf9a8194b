package app.settings3

/** What a legal document page shows: its lines once read, or [NoLines] when the asset failed. */
sealed interface ChatOnlineState

/** The asset could not be read. */
object NoLines : ChatOnlineState
