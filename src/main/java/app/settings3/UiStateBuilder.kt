package app.settings3

import app.agent.status.RuntimeStatus
import app.agent.status.SessionClient
import app.agent.status.ProviderLocation
import app.agent.status.WorkspaceRef
import app.language.AppLanguage
import app.language.LanguageDefaults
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
        pair: Pair<*, ProviderDialogState>,
        oauth: OAuthState,
        github: GitHubState,
        entitlements: Map<*, *>,
    ): ProviderListState2 {
        val dialog = pair.second
        val runtime = core.runtime
        // Subtraction runs last, so an id in oauth.agents is dropped even if it is also connected
        // or in oauth.workspaces. Example: connected {a}, workspaces {b}, agents {a} gives {b}.
        val connectedIds = (runtime.providers.connected.toSet() + oauth.workspaces) - oauth.agents
        // Falls back to the runtime's own provider list when no separate catalog is loaded.
        val catalog = core.providerCatalog ?: runtime.providers
        // Filters the runtime list, not the catalog, so ids known only to the catalog are not
        // listed here.
        val connectedProviders = runtime.providers.all.filter { it.id in connectedIds }
        val catalogProviders = catalog.all
        val catalogConnectedIds = (catalog.connected.toSet() + oauth.workspaces) - oauth.agents
        val primaryAgents = runtime.agents.selectablePrimaryAgents()
        val settings = core.settings
        // Stored language tag first, otherwise derived from the device locale
        val language = AppLanguage.fromTag(settings.languageTag)
            ?: LanguageDefaults.fromLocale(Locale.getDefault())
        val runtimeOptions = core.runtimes.map { Pair(it.id, it.label) }
        val store = viewModel.settingsStore.preferences
        // Stored assistant choices win, and each falls back on its own when missing.
        val assistantRuntimeId = store.getString("assistant_runtime_id", null) ?: core.activeRuntime?.id
        val assistantWorkspacePath = store.getString("assistant_workspace_path", null)
        val assistantProviderId = store.getString("assistant_provider_id", null) ?: settings.defaultProviderId
        val assistantModelId = store.getString("assistant_model_id", null) ?: settings.defaultModelId
        val serverVersion = runtime.health?.version
        val favoriteModelIds = viewModel.modelSource.load().map { it.id }.toSet()
        // Treated as supported when no runtime is selected or its features are unknown.
        val assistantSupported = viewModel.selectedRuntime()?.features?.assistantSupported ?: true
        val hasToken = viewModel.tokenStore.token.isNotBlank()
        val githubLogin = store.getString("github_login", null)
        val deviceCode = github.deviceCode
        val userCode = deviceCode?.userCode
        // Prefers the complete verification URI and falls back to the plain one.
        val verificationUrl = deviceCode?.verificationUriComplete ?: deviceCode?.verificationUri

        // Arguments are positional, so their order must match the ProviderListState2 constructor.
        // Swapping two values of the same type still compiles.
        return ProviderListState2(
            connectedProviders,
            catalogProviders,
            catalogConnectedIds,
            primaryAgents,
            runtime.isLoading,
            settings.defaultProviderId,
            settings.defaultModelId,
            settings.themeMode,
            settings.dynamicColor,
            settings.fontFamily,
            settings.codeFontFamily,
            settings.fontScale,
            settings.codeFontScale,
            settings.terminalFontFamily,
            settings.terminalTheme,
            settings.editorTheme,
            settings.shellPath,
            settings.startupCommand,
            settings.homeDirectory,
            settings.wordWrap,
            settings.showLineNumbers,
            settings.keepScreenOn,
            settings.keyboardLayout,
            settings.terminalFontScale,
            language,
            entitlements,
            settings.hapticFeedback,
            runtimeOptions,
            assistantRuntimeId,
            assistantWorkspacePath,
            assistantProviderId,
            assistantModelId,
            serverVersion,
            oauth.authMethods,
            oauth.authError,
            oauth.pendingAuthorization,
            oauth.codePrompt,
            favoriteModelIds,
            dialog,
            assistantSupported,
            settings.enabledProviderIds,
            settings.recentModels,
            settings.hiddenModelIds,
            hasToken,
            githubLogin,
            github.error,
            userCode,
            verificationUrl,
            github.isPolling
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
        val known = viewModel.profileStore.store.connectionProfiles()
        val protected = viewModel.profileStore.unlockState.protectedIds.value
        // When nothing is selected, every summary has isSelected false.
        val summaries = sessions.map { client ->
            RuntimeSummary(
                id = client.id,
                label = client.label,
                backendLabel = client.location,
                claudeState = client.connection.state.value,
                isSelected = client.id == selected?.id,
                descriptor = client.descriptor
            )
        }
        // Protected ids with no matching known profile are dropped.
        val profiles = known.filter { it.id in protected }
        val activePath = selected?.id
        // Saved folders only apply when no runtime or a local runtime is selected
        val inMemory = if (selected != null && selected.location != ProviderLocation.LOCAL) {
            emptyList<WorkspaceRef>()
        } else {
            viewModel.folderStore.workspacePaths().map { path ->
                val trimmed = path.trimEnd('/')
                // Examples: "/home/u/proj/" gives "proj", "proj" stays "proj", and "/" trims to
                // blank, so the name falls back to "/".
                val name = trimmed.substringAfterLast('/', trimmed).ifBlank { path }
                WorkspaceRef(id = path, name = name, path = path)
            }
        }
        val hiddenPaths = viewModel.folderStore.hiddenWorkspacePaths().toSet()
        // Keyed by path in insertion order. Saved folders come first and win over a runtime
        // workspace with the same path. Hidden paths are then removed from both sources by exact
        // string match.
        val workspaces = LinkedHashMap<String, WorkspaceRef>()
        inMemory.forEach { workspaces[it.path] = it }
        runtime.workspaces.forEach { workspaces.putIfAbsent(it.path, it) }
        hiddenPaths.forEach(workspaces::remove)
        return WorkspaceUiState(
            runtimes = summaries,
            profiles = known,
            protectedProfiles = profiles,
            activePath = activePath,
            workspaces = workspaces.values.toList(),
            runtimeStatus = status,
            isBusy = runtime.isRefreshing,
            error = runtime.error,
            claudeState = local.claude,
            folderSelection = local.folders,
            picker = local.picker
        )
    }
}
