package app.voice

/** How speaking one text goes: preparing ([MessageSink]), speaking, done, or [SpeechStateError]. */
sealed interface SpeechState

/** The engine is getting the text ready (for a cloud voice, fetching the audio). */
data object MessageSink : SpeechState

/** The text is being spoken. */
data object SpeechStateSpeaking : SpeechState

/** The text was spoken to the end. */
data object SpeechStateOk : SpeechState

/** Where the voice settings' speech preview stands. */
enum class DiscoverServices { IDLE, PREPARING, SPEAKING, FAILED }
