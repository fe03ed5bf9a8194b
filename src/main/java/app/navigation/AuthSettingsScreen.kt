/*
 * Renders the authentication settings destination. It collects runtime, update and account state
 * and passes it to AuthSettingsContent, together with callbacks bound to the Claude, Antigravity,
 * agent account, provider auth, provider status and runtime controllers. The class is itself the
 * composable content lambda, so invoke runs on every recomposition. Flows from app.services() are
 * collected, while the MutableState constructor fields are read by delegation; reading either kind
 * subscribes this composable to changes. Each callback is wrapped in remember keyed on its owner,
 * so AuthSettingsContent gets the same instances across recompositions until that owner object
 * changes.
 */
package app.navigation

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.context.ContextAction
import app.chat.ChatUiState
import app.runtime.AntigravityControllerState
import app.runtime.CodexUiState
import app.runtime.OperationFailed
import app.settings3.ProviderAuthCallbacks
import app.settings3.ProviderAuthDialogState
import app.settings3.ProviderAuthViewModel
import app.settings3.ProviderAuthViewModel2
import app.settings3.ServerInfoActions
import app.settings3.SettingsUiState
import app.ui.WorkspaceUiState
import app.ui.WorkspaceViewModel
import app.ui2.AuthSettingsContent
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.runtime.local.LocalRuntimeMetadata

/**
 * Content of the authentication settings destination: collects the runtime and account
 * states and wires every sign-in, provider and API key action into [AuthSettingsContent].
 */
class AuthSettingsScreen(
    private val app: AndCodeApplication,
    private val claudeAuth: WorkspaceViewModel,
    private val apiKeyDialog: ProviderAuthViewModel,
    private val context: Context,
    private val providerAuth: ProviderAuthViewModel2,
    private val methodState: MutableState<ChatUiState>,
    private val navController: NavHostController,
    private val onBack: () -> Unit,
    private val settingsState: MutableState<WorkspaceUiState>,
    private val metadataState: MutableState<AntigravityControllerState>,
    private val accountState: MutableState<CodexUiState>,
    private val providerState: MutableState<SettingsUiState>,
    private val oauthState: MutableState<ProviderAuthDialogState>
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {

    /**
     * Neither the AnimatedContentScope nor the NavBackStackEntry argument is read; the content
     * depends only on the constructor fields and the application services.
     */
    @Composable
    override fun invoke(
        navBackStackEntry: AnimatedContentScope,
        it: NavBackStackEntry
    ) {
        // collectAsState is called without an initial value, which Kotlin flows allow only on a
        // StateFlow, so each delegated val always holds the flow's current value.
        val runtimeStatus by app.services().runtimeStatusFlow.collectAsState()
        val devTools by app.services().updateFlow.collectAsState()
        val workspaceUiState by settingsState
        val antigravityControllerState by metadataState
        // Metadata is fetched directly on each recomposition rather than collected, and may be
        // null, in which case hasAllDevelopmentTools is false.
        val metadata: LocalRuntimeMetadata? = app.services().withField()
        val hasAllDevelopmentTools = metadata != null && metadata.hasFullDevelopmentTools()
        // True only when the latest update is an OperationFailed whose operation is
        // "development-tools-install"; any other update type makes the safe cast yield null, and
        // null compared with the string is false.
        val selectedTab =
            (devTools as? OperationFailed)?.operation == "development-tools-install"
        // Method references are remembered with their receiver as key, so AuthSettingsContent is
        // not handed a new callback on every recomposition; a different receiver object produces a
        // new reference.
        val onBackPtr = remember(claudeAuth) { claudeAuth::beginClaudeSignIn }
        val onSettingsUrlPtr = remember(claudeAuth) { claudeAuth::submitClaudeSignInCode }
        val onDashboardTopBarPtr = remember(claudeAuth) { claudeAuth::cancelClaudeSignIn }
        val onAddServerPtr = remember(claudeAuth) { claudeAuth::signOutClaude }
        // app.antigravity() is called on each recomposition and its result is the remember key, so
        // a different controller rebuilds the reference to target it; the other manager and
        // controller lookups below work the same way.
        val onRestartRuntimePtr = app.antigravity().let { controller ->
            remember(controller) { controller::beginAuth }
        }
        val onRefreshRuntimePtr = app.antigravity().let { controller ->
            remember(controller) { controller::submitAuthCode }
        }
        val onAuthRefreshNeededPtr = app.antigravity().let { controller ->
            remember(controller) { controller::cancelAuth }
        }
        val onCreateWorkspacePtr = app.antigravity().let { controller ->
            remember(controller) { controller::logout }
        }
        val state by accountState
        val state2 by providerState
        val onOpenDialogPtr =
            remember(apiKeyDialog) { apiKeyDialog::open }
        val onSelectMethodPtr =
            remember(apiKeyDialog) { apiKeyDialog::selectMethod }
        val onUpdateApiKeyPtr =
            remember(apiKeyDialog) { apiKeyDialog::updateApiKey }
        val onConfirmPtr =
            remember(apiKeyDialog) { apiKeyDialog::submit }
        val onDismissPtr =
            remember(apiKeyDialog) { apiKeyDialog::dismiss }
        // ContextAction is remembered per Context; three instances, built with 3, 4 and 5, back
        // three separate callbacks.
        val onOpenUrlPtr =
            remember(context) { ContextAction(context, 3) }
        val onSignOutPtr = app.agentAccountManager().let { manager ->
            remember(manager) { manager::signOut }
        }
        // The explicit () -> Unit type argument makes the remembered value that plain function
        // type rather than the inferred reference type.
        val onOAuthPtr = app.agentAccountManager().let { manager ->
            remember<() -> Unit>(manager) { manager::refresh }
        }
        val state3 by oauthState
        val onDialogPtr =
            remember(providerAuth) { providerAuth::openProviderAuth }
        val onDisconnectPtr =
            remember(providerAuth) { providerAuth::selectProviderAuthMethod }
        val onSelectPtr =
            remember(providerAuth) { providerAuth::updateProviderAuthInput }
        val onUpdateInputPtr =
            remember(providerAuth) { providerAuth::updateProviderApiKey }
        val onDoctorPtr =
            remember(providerAuth) { providerAuth::submitProviderAuth }
        val onLogoutPtr =
            remember(providerAuth) { providerAuth::completeProviderOAuth }
        val onBackPressedPtr =
            remember(providerAuth) { providerAuth::disconnectProvider }
        val onNewServerPtr =
            remember(providerAuth) { providerAuth::dismissProviderAuth }
        val runOnStartup =
            remember(providerAuth) { providerAuth::refreshProviderAuth }
        val onChangePtr = app.providerStatusManager().let { manager ->
            remember(manager) { manager::refreshCatalog }
        }
        val onClearErrorPtr =
            remember(claudeAuth) { claudeAuth::refreshClaudeCode }
        val onSetupPtr = app.runtimeController().let { controller ->
            remember(controller) { controller::refresh }
        }
        val onDisconnectGitHubPtr =
            remember(providerAuth) { providerAuth::disconnectGitHub }
        // ServerInfoActions uses both claudeAuth and app, so both are remember keys; dropping one
        // would keep a stale instance when that object changes.
        val onModelSelectTabPtr =
            remember(
                claudeAuth,
                app
            ) {
                ServerInfoActions(
                    claudeAuth,
                    2,
                    app
                )
            }
        // Keyed on methodState as well as claudeAuth, so a new MutableState instance produces a
        // handler built with it rather than the old one.
        val onRequestPermissionPtr =
            remember(
                claudeAuth,
                methodState
            ) {
                ModeChangeHandler(
                    claudeAuth,
                    methodState,
                    1
                )
            }
        // Rebuilt whenever app or methodState changes identity.
        val enable =
            remember(
                app,
                methodState
            ) { ServiceModeHandler(app, methodState, 1) }
        val onOpenInBrowserPtr =
            remember(context) { ContextAction(context, 4) }
        val updateAuthCode =
            remember(providerAuth) {
                providerAuth::beginGitHubDeviceFlow
            }
        val openWeb =
            remember(context) { ContextAction(context, 5) }
        // NavigateRouteAction is built with navController, so navController is the remember key.
        val onOpenProfileRenameClickedPtr =
            remember(navController) { NavigateRouteAction(navController, 3) }
        // All arguments are positional, so their order must match AuthSettingsContent's parameters
        // exactly. The bound method, not the local's name, decides what each slot does; onBackPtr,
        // for example, calls beginClaudeSignIn. Only the claude field of workspaceUiState is
        // passed, and the six API key dialog callbacks are grouped into one ProviderAuthCallbacks.
        AuthSettingsContent(
            runtimeStatus,
            workspaceUiState.claude,
            antigravityControllerState,
            hasAllDevelopmentTools,
            selectedTab,
            onModelSelectTabPtr,
            onRequestPermissionPtr,
            onBackPtr,
            onSettingsUrlPtr,
            onDashboardTopBarPtr,
            onAddServerPtr,
            onRestartRuntimePtr,
            onRefreshRuntimePtr,
            onAuthRefreshNeededPtr,
            onCreateWorkspacePtr,
            enable,
            state,
            state2,
            ProviderAuthCallbacks(
                onOpenDialogPtr,
                onSelectMethodPtr,
                onUpdateApiKeyPtr,
                onConfirmPtr,
                onDismissPtr,
                onOpenUrlPtr
            ),
            onSignOutPtr,
            onOAuthPtr,
            onOpenInBrowserPtr,
            state3,
            onDialogPtr,
            onDisconnectPtr,
            onSelectPtr,
            onUpdateInputPtr,
            onDoctorPtr,
            onLogoutPtr,
            onBackPressedPtr,
            onNewServerPtr,
            runOnStartup,
            onChangePtr,
            onClearErrorPtr,
            onSetupPtr,
            updateAuthCode,
            openWeb,
            onDisconnectGitHubPtr,
            onOpenProfileRenameClickedPtr,
            onBack
        )
    }
}
