package app.settings3

import com.dalvaro.andcode.core.api.ProviderAuthMethod

/**
 * OAuth dialog, notice and connected-set state, observed by the Compose screen.
 */
data class OAuthState(
    /** Auth method per provider id. */
    val methods: Map<String, List<ProviderAuthMethod>> = emptyMap(),
    /** The in-progress OAuth dialog, null when closed. */
    val dialog: AuthUiState? = null,
    /** One-shot notice shown after an OAuth flow, null when absent. */
    val notice: ProviderAuthNotice? = null,
    /** Transient status message, null when absent. */
    val message: String? = null,
    /** Provider ids marked as locally connected. */
    val locallyConnected: Set<String> = emptySet(),
    /** Provider ids marked as locally disconnected. */
    val locallyDisconnected: Set<String> = emptySet(),
)
