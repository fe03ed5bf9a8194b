package app.speech

/** An installed TextToSpeech engine: its package and label. */
typealias TtsEngineInfo = app.voice.AndroidEngine

/** Orders engines by label. */
typealias TtsEngineComparator = app.voice.SessionItem
