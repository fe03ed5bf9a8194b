/*
 * Renders a provider's status card in settings, choosing the Antigravity or the Claude Code
 * variant by caseIndex. The untyped provider is cast to the matching UI state. Its install state
 * becomes flags for WebViewScaffold.statusText, and the card body passes every callback unchanged
 * to that provider's own screen composable.
 */
package app.settings3

import androidx.compose.runtime.Composable
import app.chat.StringRes
import app.runtime.AntigravityControllerState
import app.runtime.ClaudeCodeUiState
import app.runtime.FailedResult
import app.runtime.FailedResult3
import app.runtime.InstallStep
import app.runtime.InstallingProgress
import runtime.ReadyStatus
import app.runtime.SessionIdValue
import webview.WebViewScaffold

/**
 * provider must be an AntigravityControllerState when caseIndex is 0 and a ClaudeCodeUiState
 * otherwise, or the cast in invoke throws ClassCastException.
 */
internal class ProviderStatusContent(
    private val caseIndex: Int,
    private val provider: Any?,
    private val selectedModel: () -> Unit,
    private val modelList: () -> Unit,
    private val baseUrlState: (Any?) -> Unit,
    private val apiKeyInput: () -> Unit,
    private val authConfig: (Any?) -> Unit,
    private val statusFlow: () -> Unit,
    private val errorFlow: () -> Unit,
    private val onDismiss: (Any?) -> Unit,
) {
    // caseIndex 0 shows the Antigravity status card, any other value the Claude Code one.
    @Composable
    operator fun invoke() {
        when (caseIndex) {
            0 -> {
                val state = provider as AntigravityControllerState
                val install = state.install
                // The flags are, in order: install in progress, install failed, installed (the
                // installed field, or an install value of SessionIdValue), and the same visibility
                // that is passed to the card below.
                val status = WebViewScaffold.statusText(install is InstallingProgress, install is FailedResult3, state.installed || install is SessionIdValue, StringRes.isWebViewVisible(state))
                val visible = StringRes.isWebViewVisible(state)
                val version = state.version
                WebViewScaffold.AgentSettingsStatusCard(status, visible, version, null) {
                    AppScreens.AntigravityScreen(state, selectedModel, modelList, baseUrlState, apiKeyInput, authConfig, statusFlow, errorFlow, onDismiss, false, false)
                }
            }
            else -> {
                val state = provider as ClaudeCodeUiState
                val install = state.install
                // Works like the Antigravity branch with the Claude Code install types:
                // InstallStep means in progress, FailedResult means failed, and ReadyStatus counts
                // as installed.
                val status = WebViewScaffold.statusText(install is InstallStep, install is FailedResult, state.installed || install is ReadyStatus, StringRes.isNativeVisible(state))
                val visible = StringRes.isNativeVisible(state)
                val version = state.version
                WebViewScaffold.AgentSettingsStatusCard(status, visible, version, null) {
                    ClaudeScreens.renderClaudeState(state, selectedModel, modelList, baseUrlState, apiKeyInput, authConfig, statusFlow, errorFlow, onDismiss, false, false)
                }
            }
        }
    }
}
