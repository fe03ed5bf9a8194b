package app.settings3

import app.install.Language
import app.install.VoskModelState
import app.runtime.CustomProviderDefinition
import app.settings2.AgentSettings
import com.dalvaro.andcode.core.api.OpenCodeModel
import com.dalvaro.andcode.core.api.OpenCodeProvider
import com.dalvaro.andcode.core.api.ProviderAuthMethod

/** The settings screens' state, published by [ProviderAuthViewModel2]. */
typealias ProviderListState2 = SettingsUiState

/**
 * What the settings, provider, GitHub and voice screens show. [providers] are the connected
 * server's providers and [connectedProviderIds] those with credentials; [connectedProviders] are the
 * selected runtime's providers with credentials, whose models a prompt can go with; [authDialog] and
 * [customProviderDialog] are the open dialogs. The GitHub fields describe the stored sign-in and a
 * running device flow.
 */
data class SettingsUiState(
    val settings: AgentSettings = AgentSettings(),
    val providers: List<OpenCodeProvider> = emptyList(),
    val connectedProviderIds: Set<String> = emptySet(),
    val authMethods: Map<String, List<ProviderAuthMethod>> = emptyMap(),
    val authDialog: ProviderAuthDialogState? = null,
    val authNotice: ProviderAuthStatus? = null,
    val message: String? = null,
    val customProviders: List<CustomProviderDefinition> = emptyList(),
    val customProviderDialog: CustomProviderDialogState? = null,
    val isLoading: Boolean = false,
    val hasOpenCodeConnection: Boolean = false,
    val assistantWorkspacePath: String? = null,
    val githubConnected: Boolean = false,
    val githubLogin: String? = null,
    val githubUserCode: String? = null,
    val githubVerificationUrl: String? = null,
    val githubPolling: Boolean = false,
    val githubError: String? = null,
    val voskModelStates: Map<Language, VoskModelState> = emptyMap(),
    val assistantRuntimeId: String? = null,
    val assistantProviderId: String? = null,
    val assistantModelId: String? = null,
    val connectedProviders: List<OpenCodeProvider> = emptyList(),
) {
    val wakeWordEnabled: Boolean get() = settings.wakeWordEnabled
    val wakeWordModelLanguage: String? get() = settings.wakeWordModelLanguage

    /** Every model of every connected provider, in provider order. */
    val models: List<OpenCodeModel> get() = connectedProviders.flatMap { provider -> provider.models.values.map { it.copy(providerId = provider.id) } }
    val favoriteModels: Set<String> get() = settings.favoriteModels
    val lastUsedModels: List<String> get() = settings.recentModels
    val hiddenModelKeys: Set<String> get() = settings.hiddenModels
    val hiddenModels: Set<String> get() = settings.hiddenModels

    // The voice page's values.
    val ttsEnabled: Boolean get() = settings.ttsEnabled
    val ttsProvider: String get() = settings.ttsProvider
    val ttsAndroidEngine: String? get() = settings.ttsAndroidEngine
    val ttsSpeechRate: Float get() = settings.ttsSpeechRate
    val ttsPitch: Float get() = settings.ttsPitch
    val ttsOpenAiApiKey: String get() = settings.ttsOpenAiApiKey
    val ttsOpenAiVoice: String get() = settings.ttsOpenAiVoice
    val ttsOpenAiModel: String get() = settings.ttsOpenAiModel
    val ttsElevenLabsApiKey: String get() = settings.ttsElevenLabsApiKey
    val ttsElevenLabsVoiceId: String get() = settings.ttsElevenLabsVoiceId
    val ttsElevenLabsModel: String get() = settings.ttsElevenLabsModel
    val ttsBargeInEnabled: Boolean get() = settings.ttsBargeInEnabled
    val continuousConversation: Boolean get() = settings.continuousConversationEnabled
    val wakeWord: String get() = settings.wakeWordPhrase
    val wakeWordSensitivity: Float get() = settings.wakeWordSensitivity
    val wakeWordLanguage: String? get() = settings.wakeWordModelLanguage
}
