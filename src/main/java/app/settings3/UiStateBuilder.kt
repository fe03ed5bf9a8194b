/*
 * Assembles two screen states from inputs that are already loaded. buildProviderState merges the
 * provider catalog with local OAuth sign-in changes and reads the assistant and GitHub values from
 * preferences, falling back to the core selection and settings. buildWorkspaceState summarises the
 * sessions, picks out unusable profiles, and merges pinned folders with runtime workspaces while
 * dropping hidden ones. Neither method keeps state between calls; flow values are read once, at
 * call time.
 */
package app.settings3

import app.agent.status.RuntimeStatus
import app.agent.status.SessionClient
import app.agent.status.ProviderLocation
import app.agent.status.WorkspaceRef
import app.install.Language
import app.install.VoskModelState
import app.ui.LocalState
import app.ui.WorkspaceUiState
import app.ui.WorkspaceViewModel
import app.ui.RuntimeSummary
import app.session4.RuntimeCatalogState
import com.dalvaro.andcode.core.api.selectablePrimaryAgents
import java.util.Locale

class UiStateBuilder {
    suspend fun buildProviderState(
        viewModel: ProviderAuthViewModel2,
        core: CoreState,
        pair: Pair<*, CustomProviderDialogState?>,
        oauth: OAuthState,
        github: GitHubState,
        modelStates: Map<Language, VoskModelState>,
    ): ProviderListState2 {
        // Only the dialog half of pair is used; the first component is ignored.
        val dialog = pair.second
        val runtime = core.runtime
        // Subtraction runs last, so an id in oauth.locallyDisconnected is dropped even if it is also
        // connected or locally connected. Example: connected {a}, local {b}, disconnected {a} gives {b}.
        val connectedIds = (runtime.providers.connected.toSet() + oauth.locallyConnected) - oauth.locallyDisconnected
        // Without a separate provider catalog, the runtime's providers serve as the catalog, so
        // both id sets come from the same lists.
        val catalog = core.providerCatalog ?: runtime.providers
        // Keeps the order of runtime.providers.all, and a connected id with no matching provider
        // there is dropped.
        val connectedProviders = runtime.providers.all.filter { it.id in connectedIds }
        val catalogProviders = catalog.all
        // Uses the same subtraction as connectedIds, but starts from the catalog's connected list,
        // which matches the providers passed on.
        val catalogConnectedIds = (catalog.connected.toSet() + oauth.locallyConnected) - oauth.locallyDisconnected
        val primaryAgents = runtime.agents.selectablePrimaryAgents()
        val settings = core.preferences
        val store = viewModel.githubTokenStore.config.prefs
        // Stored assistant values win over the core selection and settings; only a missing key
        // falls back.
        val assistantRuntimeId = store.getString("assistant_runtime_id", null) ?: core.selected?.id
        val assistantWorkspacePath = store.getString("assistant_workspace_path", null)
        val assistantProviderId = store.getString("assistant_provider_id", null) ?: settings.selectedProviderId
        val assistantModelId = store.getString("assistant_model_id", null) ?: settings.selectedModelId
        val serverVersion = runtime.health?.version
        // githubConnected depends only on a non-blank token, so githubLogin can still be null
        // while connected.
        val hasToken = !viewModel.githubTokenStore.config.gitHubToken().isNullOrBlank()
        val githubLogin = store.getString("github_login", null)
        val deviceCode = github.deviceCode
        val userCode = deviceCode?.userCode
        // The complete verification URI is preferred, and the plain one is used when it is null.
        val verificationUrl = deviceCode?.verificationUriComplete ?: deviceCode?.verificationUri

        // Named arguments: the providers are the catalog's, with the local sign-in changes applied; the
        // connected ones are the runtime's, which the chat and the other model pickers offer.
        return ProviderListState2(
            settings = settings,
            providers = catalogProviders,
            connectedProviderIds = catalogConnectedIds,
            authMethods = oauth.methods,
            authDialog = oauth.dialog,
            authNotice = oauth.notice,
            message = oauth.message,
            customProviders = viewModel.customProviderStore.providers(),
            customProviderDialog = dialog,
            isLoading = runtime.isRefreshing,
            hasOpenCodeConnection = viewModel.findOpenCodeAuth() != null,
            assistantWorkspacePath = assistantWorkspacePath,
            githubConnected = hasToken,
            githubLogin = githubLogin,
            githubUserCode = userCode,
            githubVerificationUrl = verificationUrl,
            githubPolling = github.polling,
            githubError = github.message,
            voskModelStates = modelStates,
            assistantRuntimeId = assistantRuntimeId,
            assistantProviderId = assistantProviderId,
            assistantModelId = assistantModelId,
            connectedProviders = connectedProviders,
        )
    }

    suspend fun buildWorkspaceState(
        viewModel: WorkspaceViewModel,
        sessions: List<SessionClient>,
        selected: SessionClient?,
        runtime: RuntimeCatalogState,
        status: RuntimeStatus,
        local: LocalState,
    ): WorkspaceUiState {
        val known = viewModel.profileStore.store.profiles()
        val protected = viewModel.profileStore.unavailableFlow.value
        // A summary is marked selected when its id equals the selected session's id; with no
        // selection, none is.
        val summaries = sessions.map { client ->
            RuntimeSummary(
                id = client.id,
                name = client.displayName,
                type = client.location,
                state = client.statusFlow.value,
                selected = client.id == selected?.id,
                agent = client.agent
            )
        }
        // Only known profiles whose ids are in the unavailable set are listed, and ids in that set
        // without a profile are dropped.
        val profiles = known.filter { it.id in protected }
        // selectedRuntimeId gets the selected session's id, or null when nothing is selected.
        val activePath = selected?.id
        // Saved folders only apply when no runtime or a local runtime is selected
        val inMemory = if (selected != null && selected.location != ProviderLocation.LOCAL) {
            emptyList<WorkspaceRef>()
        } else {
            viewModel.profileStore.store.pinned().map { path ->
                val trimmed = path.trimEnd('/')
                val name = trimmed.substringAfterLast('/', trimmed).ifBlank { path }
                WorkspaceRef(id = path, name = name, path = path)
            }
        }
        val hiddenPaths = viewModel.profileStore.store.folders().toSet()
        // A LinkedHashMap keyed by path keeps insertion order, so pinned folders come first, then
        // runtime workspaces.
        val workspaces = LinkedHashMap<String, WorkspaceRef>()
        inMemory.forEach { workspaces[it.path] = it }
        // putIfAbsent lets a pinned entry win over a runtime workspace with the same path.
        runtime.workspaces.forEach { workspaces.putIfAbsent(it.path, it) }
        // Hidden paths are removed after the merge, so they drop out of both sources. Matching
        // uses the exact path string, so "/a" and "/a/" are different paths.
        hiddenPaths.forEach(workspaces::remove)
        return WorkspaceUiState(
            targets = summaries,
            connections = known,
            unusableConnections = profiles,
            selectedRuntimeId = activePath,
            workspaces = workspaces.values.toList(),
            localStatus = status,
            isRefreshing = runtime.isRefreshing,
            error = runtime.error,
            claude = local.claude,
            folders = local.folders,
            folderPicker = local.picker
        )
    }
}
