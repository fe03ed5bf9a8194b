/*
 * Lays out one setup wizard page: a progress indicator for the current step followed by that
 * step's content, all inside a vertically scrolling column. The step number comes from the shared
 * step state, so a change made elsewhere swaps the content on the next composition. The selection
 * set, the provider-enabled flag and the selected provider index are held in MutableState objects
 * owned by the caller. The lambdas built here write back into them, while the other callbacks and
 * state objects are only passed on to the step content.
 */
package app.diffview

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.agent.status.AgentId as AgentStatus
import app.agent.status.Installing
import app.agent.status.RuntimeStatus
import app.runtime.ClaudeCodeUiState as ClaudeState
import app.runtime.CodexUiState
import app.runtime.AntigravityControllerState as InstallerState
import app.wizard.SetupFinish as FinishHandler
import app.settings3.ProviderListState2
import androidx.compose.foundation.rememberScrollState as rememberSetupScrollState
import androidx.compose.foundation.verticalScroll as setupScroll
import app.wizard.AgentDownloader
import app.wizard.ControlPanel
import app.wizard.LoginDialogHandler
import app.wizard.SignInHandler
import app.wizard.StateContainer
import app.wizard.WizardProgressIndicator
import app.wizard.isTrueState

internal class SetupScreen(
    private val selectedIds: MutableState<Set<String>>,
    private val claudeStatus: RuntimeStatus,
    private val enabledProviders: MutableState<Boolean>,
    private val codexUi: CodexUiState,
    private val claudeState: ClaudeState,
    private val installerState: InstallerState,
    private val isDarkTheme: Boolean,
    private val isCompactLayout: Boolean,
    private val isExpandedLayout: Boolean,
    private val isTabletLayout: Boolean,
    private val providers: ArrayList<String>,
    private val authStatus: AgentStatus,
    private val selectedProviderIndex: MutableIntState,
    private val onRestartSession: () -> Unit,
    private val onProviderToggle: (String) -> Unit,
    private val onInstallClick: () -> Unit,
    private val onInstallStatClick: () -> Unit,
    private val onInstallFontClick: () -> Unit,
    private val onProviderChanged: (String) -> Unit,
    private val onNavigateProviderSettings: () -> Unit,
    private val onProviderLoginClick: () -> Unit,
    private val onOpenProviderConfig: (String) -> Unit,
    private val onPendingProviderChanged: (String) -> Unit,
    private val onProviderValuesChanged: (String) -> Unit,
    private val finishHandler: FinishHandler,
    private val onErrorDismiss: () -> Unit,
    private val providerState: ProviderListState2,
    private val onErrorRetry: (String) -> Unit,
    private val onErrorReport: (String) -> Unit,
    private val onOpenLogin: () -> Unit,
    private val onRetryLogin: () -> Unit,
    private val onLoginResult: (String) -> Unit,
    private val step: MutableIntState,
    private val hasError: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        // Order matters: the first padding keeps the scroll viewport inside the given insets,
        // while the 20/12 dp padding comes after the scroll so it moves with the content.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .setupScroll(rememberSetupScrollState())
                .padding(horizontal = 20.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(24.dp)
        ) {

            // Reading step.intValue here and in the when below ties both the indicator and the
            // content to that state. Any step outside 1 to 4, including 0 or negative values,
            // falls to the login dialog handler.
            WizardProgressIndicator(step.intValue)

            // Content of the current setup step
            when (step.intValue) {
                // The callback replaces the whole set held in selectedIds with the value it is
                // given.
                1 -> AgentDownloader(
                    selectedIds.value,
                    { selectedIds.value = it }
                )
                // The as? cast passes null whenever claudeStatus is not an Installing, rather than
                // throwing.
                2 -> ControlPanel(
                    enabledProviders.value,
                    hasError.isTrueState(),
                    claudeStatus as? Installing,
                    { enabledProviders.value = it }
                )
                // This step gets the status objects and the four layout flags but no callback
                // parameters, so nothing in this branch writes directly into the screen's
                // MutableState fields.
                3 -> SignInHandler(
                    claudeStatus,
                    codexUi,
                    claudeState,
                    installerState,
                    isDarkTheme,
                    isCompactLayout,
                    isExpandedLayout,
                    isTabletLayout
                )
                // The provider lambda stores providers.indexOf(provider), which is -1 when the
                // provider is not in the list. For example, with providers [a, b], reporting b
                // stores 1 and reporting c stores -1. Only the onFinish member of finishHandler is
                // forwarded.
                4 -> StateContainer(
                    providers,
                    authStatus,
                    { provider -> selectedProviderIndex.intValue = providers.indexOf(provider) },
                    codexUi,
                    claudeState,
                    onRestartSession,
                    onProviderToggle,
                    onInstallClick,
                    onInstallStatClick,
                    onInstallFontClick,
                    onProviderChanged,
                    onNavigateProviderSettings,
                    onProviderLoginClick,
                    onOpenProviderConfig,
                    onPendingProviderChanged,
                    onProviderValuesChanged,
                    installerState,
                    finishHandler.onFinish,
                    onErrorDismiss,
                    providerState,
                    onErrorRetry,
                    onErrorReport
                )
                else -> LoginDialogHandler(
                    providerState,
                    onOpenLogin,
                    onRetryLogin,
                    onLoginResult
                )
            }
        }
    }
}
