package app.voice

/** What one listening session of the speech recognizer reports, in order. */
sealed interface RecognitionEvent

/** The recognizer is ready and listening. */
data object ReadyForSpeech : RecognitionEvent

/** The user started speaking. */
data object BeginningOfSpeech : RecognitionEvent

/** The user stopped speaking; a result or an error follows. */
data object EndOfSpeech : RecognitionEvent
