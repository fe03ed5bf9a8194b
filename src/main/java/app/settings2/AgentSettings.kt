/*
 * Holds the full set of app settings as one immutable data class; each constructor default is the
 * value used when a setting is absent. The extra read-only properties give other names for the
 * same stored fields, so callers and the settings registry can read a value under either name. The
 * class stores no state of its own beyond its constructor values.
 */
package app.settings2

/** The state [SettingsStore] publishes; it also names [AgentSettings]. */
typealias AgentSettingsState = AgentSettings

/**
 * Snapshot of the app settings. The defaults are the ones [SettingsStore] reads for a missing
 * preference, so a fresh instance holds every setting's default value.
 */
data class AgentSettings(
    val selectedProviderId: String? = null,
    val selectedModelId: String? = null,
    val selectedAgentId: String? = null,
    val ttsEnabled: Boolean = true,
    val ttsProvider: String = "android",
    val ttsAndroidEngine: String? = null,
    val ttsSpeechRate: Float = 1.0f,
    val ttsPitch: Float = 1.0f,
    val ttsOpenAiApiKey: String = "",
    val ttsOpenAiVoice: String = "alloy",
    val ttsOpenAiModel: String = "gpt-4o-mini-tts",
    val ttsElevenLabsApiKey: String = "",
    val ttsElevenLabsVoiceId: String = "",
    val ttsElevenLabsModel: String = "eleven_multilingual_v2",
    val ttsBargeInEnabled: Boolean = true,
    val continuousConversationEnabled: Boolean = false,
    @JvmField val wakeWordEnabled: Boolean = false,
    val wakeWordPhrase: String = "hey and code",
    val wakeWordSensitivity: Float = 0.7f,
    val wakeWordModelLanguage: String? = null,
    val autoAcceptPermissionsEnabled: Boolean = false,
    val favoriteModels: Set<String> = emptySet(),
    val pinnedSessions: Set<String> = emptySet(),
    val recentModels: List<String> = emptyList(),
    val hiddenModels: Set<String> = emptySet(),
    val theme: String = "dark",
    val uiFontSize: Int = 16,
    val codeFontSize: Int = 12,
    val codeFontWeight: Int = 400,
    val syntaxTheme: String = "one-dark",
    val toolCallDetailLevel: String = "detailed",
    val autoExpandReasoning: Boolean = false,
    val codexFastMode: Boolean? = null,
    val sendBehavior: String = "interrupt",
    val enterToSend: Boolean = false,
    val sidebarGrouping: String = "project",
    val workspaceTitleSource: String = "title",
    val language: String = "system",
    val liveTranscriptEnabled: Boolean = false,
    val analyticsEnabled: Boolean = false,
    val agentInstructions: String = "",
    val guestBrowserAgentControlEnabled: Boolean = false,
    val localRuntimeIdleStopEnabled: Boolean = true,
    val autoArchiveStaleEnabled: Boolean = false,
    val autoArchiveStaleDays: Int = 30,
    val autoArchiveMaxSessionsEnabled: Boolean = false,
    val autoArchiveMaxSessions: Int = 50,
) {
    // Names the settings registry reads the same values under.

    /** "providerId/modelId", or null unless both ids are set. */
    val selectedModel: String?
        get() = if (selectedProviderId != null && selectedModelId != null) "$selectedProviderId/$selectedModelId" else null
    // Both `selectedAgent` and `agentId` return `selectedAgentId`, so all three always agree.
    // Properties declared in the class body are outside the data class's `equals`, `copy`,
    // `componentN` and `toString`.
    val selectedAgent: String? get() = selectedAgentId
    val agentId: String? get() = selectedAgentId
    // This is the same set as `favoriteModels`, whose entries the voice page matches as
    // "providerId/modelId" keys.
    val favoriteModelKeys: Set<String> get() = favoriteModels
    val hiddenModelKeys: Set<String> get() = hiddenModels
    val pinnedSessionIds: Set<String> get() = pinnedSessions
    // The six aliases from here on return the `tts`-prefixed fields unchanged. Writing through
    // `copy` must therefore use the prefixed names.
    val openAiApiKey: String get() = ttsOpenAiApiKey
    val openAiVoice: String get() = ttsOpenAiVoice
    val openAiModel: String get() = ttsOpenAiModel
    val elevenLabsApiKey: String get() = ttsElevenLabsApiKey
    val elevenLabsVoiceId: String get() = ttsElevenLabsVoiceId
    val elevenLabsModel: String get() = ttsElevenLabsModel
    // Aliases the stored flag under a shorter name and always returns the same value.
    val continuousConversation: Boolean get() = continuousConversationEnabled
    // Aliases the stored flag under a shorter name; the value read is identical.
    val autoAcceptPermissions: Boolean get() = autoAcceptPermissionsEnabled
}
