/*
 * Composable navigation destination whose branch picks one of two settings screens. Branch 0 reads
 * the agent account state from the application and a keyed ProviderAuthViewModel, refreshes the
 * account once, and wires sign-in, install, update and sign-out callbacks into
 * SettingsScreenAgentKey. Any other branch treats context as a ProviderAuthViewModel2, loads its
 * providers once and lists only connected providers with model visibility toggles.
 */
package app.assistant.actions

import agentscreen.SettingsScreenAgentKey
import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import browser.openInBrowser
import com.dalvaro.andcode.AndCodeApplication
import app.settings3.ProviderAuthCallbacks
import app.settings3.ProviderAuthViewModel
import app.settings3.ProviderAuthViewModel2
import settings.SettingsScreenProviders

// Navigation destinations for the agent sign-in and provider model settings screens.
internal class SettingsScreenContent(
    private val branch: Int,
    private val host: NavHostController,
    private val context: Any,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        when (branch) {
            0 -> {
                // Branch 0 needs context to be an Android Context whose applicationContext is
                // AndCodeApplication; otherwise these casts throw ClassCastException.
                val agentContext = context as Context
                val application = agentContext.applicationContext as AndCodeApplication
                val agentState by application.agentAccountManager().state.collectAsState()
                // The fixed key makes viewModel return the same instance across recompositions in
                // the current store owner, so the factory only runs when no instance exists yet.
                val agentViewModel = viewModel<ProviderAuthViewModel>(
                    key = "settings-agent-codex-sign-in",
                    factory = app.navigation.CreatorViewModelFactory(app.core.AppViewModelCreator(application, 14)),
                )
                val authSession by agentViewModel.uiState.collectAsState()
                val screenSession = authSession
                // LaunchedEffect with a Unit key runs refresh once when the destination enters
                // composition, not on every recomposition.
                LaunchedEffect(Unit) { application.agentAccountManager().refresh() }
                SettingsScreenAgentKey(
                    agentState,
                    screenSession,
                    ProviderAuthCallbacks(
                        agentViewModel::open,
                        agentViewModel::selectMethod,
                        agentViewModel::updateApiKey,
                        agentViewModel::submit,
                        agentViewModel::dismiss,
                        { url -> openInBrowser(agentContext, url) },
                    ),
                    application.agentAccountManager()::install,
                    application.agentAccountManager()::update,
                    application.agentAccountManager()::signOut,
                    { host.popBackStack() },
                    { host.navigateUp() },
                )
            }
            else -> {
                // In this branch the constructor's context argument carries the view model itself,
                // not an Android Context.
                val providerViewModel = context as ProviderAuthViewModel2
                val providerState by providerViewModel.state.collectAsState()
                LaunchedEffect(Unit) { providerViewModel.loadProviders() }
                // Providers whose id is not in connectedProviderIds are filtered out, so with no
                // connected providers the list passed in is empty.
                SettingsScreenProviders(
                    providerState.providers.filter { it.id in providerState.connectedProviderIds },
                    providerState.hiddenModels,
                    providerViewModel::toggleModelVisibility,
                    { host.popBackStack() },
                )
            }
        }
    }
}
