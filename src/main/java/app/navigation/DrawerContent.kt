/*
 * Composes the side drawer: it reads the chat, workspace, selection and favorites states,
 * refreshes session lists while the drawer is open, and hands data plus callbacks to
 * FileNodeMapper.drawerContent. The new-chat, route, session, workspace and connection callbacks
 * each do their work and then close the drawer through scope. Pinning, marking viewed and
 * favorites go straight to the application's stores or to favoritesState without closing it.
 * favoritesState is both read for the list and written by its own toggle callback.
 */
package app.navigation

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DrawerState
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.agent.status.SessionClient
import kotlinx.coroutines.launch
import app.chat.ChatUiState
import app.chat.SessionViewModel
import androidx.compose.ui.Modifier
import app.settings3.AppScreens
import app.settings3.FileNodeMapper
import androidx.navigation.NavHostController
import app.ui.WorkspaceUiState
import com.dalvaro.andcode.AndCodeApplication
import android.content.Context
import kotlinx.coroutines.CoroutineScope

/**
 * Contenido Composable del drawer lateral.
 */
@Composable
internal fun ColumnScope.DrawerContent(
    drawerState: DrawerState,
    sessionSummaries: List<Any?>,
    scope: CoroutineScope,
    navigator: NavHostController,
    repository: SessionViewModel,
    selectedClientState: MutableState<SessionClient?>,
    application: AndCodeApplication,
    drawerItems: List<Any?>,
    idLoader: IdLoader,
    menuScope: CoroutineScope,
    context: Context,
    favoritesState: MutableState<Set<String>>,
    userState: State<ChatUiState>,
    settingsState: State<WorkspaceUiState>,
    navigationState: MutableState<Any?>,
    snackbarHostState: SnackbarHostState,
) {
    // Reading these State values here subscribes the composition, so a change to any of them
    // recomposes the drawer with fresh values.
    val chatState = userState.value
    val uiState = settingsState.value
    val selectedSession = selectedClientState.value
    // selectedPath is null when no client is selected.
    val selectedPath = selectedSession?.id
    val favoritePaths = favoritesState.value
    // The open state serves both as the refresh flag passed to the drawer content and as the key
    // of the effect below.
    val isRefreshing = drawerState.isOpen
    // While it is open, and each time the app returns to it open, the drawer reads the session
    // lists again, so a session started elsewhere (a schedule, the quick input, the assistant) shows.
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // When the drawer closes, the key changes and the running repeatOnLifecycle loop is cancelled;
    // while the drawer is open, the loop also pauses whenever the lifecycle drops below STARTED.
    LaunchedEffect(isRefreshing) { if (isRefreshing) lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) { application.providerStatusManager().refreshSessionsOnly() } }

    // Each callback is remembered with the values it captures as keys, so the same lambda instance
    // survives recomposition until one of those values changes. The pin callback flips the pin
    // state: an id already in pinnedSessions is passed with false, otherwise with true. The
    // favorites callback toggles membership, so with {"a"} toggling "a" gives an empty set and
    // toggling "b" gives {"a","b"}. The session callback opens the session together with its
    // runtimeId.
    FileNodeMapper.drawerContent(
        @Suppress("UNCHECKED_CAST") (sessionSummaries as List<DrawerRecentSession>),
        uiState.workspaces,
        chatState.selectedWorkspacePath,
        remember(scope, drawerState, navigator, repository) { { repository.resetSession(); navigator.navigate("chat") { launchSingleTop = true }; scope.launch { drawerState.close() }; Unit } },
        remember(scope, drawerState, navigator) { { route: String -> navigator.navigate(route); scope.launch { drawerState.close() }; Unit } },
        remember(scope, drawerState, selectedClientState, application, navigator) { { s: DrawerRecentSession -> @Suppress("UNCHECKED_CAST") openSession(application, navigator, selectedClientState, navigationState as MutableState<Pair<String, String?>?>, s.id, null, s.runtimeId); scope.launch { drawerState.close() }; Unit } },
        remember(scope, drawerState, repository) { { path: String -> repository.resetSession(); repository.setSessionIdIfEmpty(path); scope.launch { drawerState.close() }; Unit } },
        @Suppress("UNCHECKED_CAST") (drawerItems as List<DrawerAgent>),
        selectedPath,
        remember(scope, drawerState, application) { { agent: DrawerAgent -> application.connections().selectConnection(agent.runtimeId); scope.launch { drawerState.close() }; Unit } },
        remember(idLoader) { SessionActionHandler(idLoader, 0) },
        remember(idLoader) { SessionActionHandler(idLoader, 1) },
        remember(menuScope, application, context) { ChatUrlHandler(menuScope, application, snackbarHostState, context) },
        remember(application) { { id: String -> val store = application.settingsStore(); store.updatePinnedSessions(setOf(id), id !in store.settingsFlow.value.pinnedSessions) } },
        remember(application) { { id: String -> application.sessionTracker().markViewed(id); Unit } },
        remember(menuScope, application) { SessionIdsDispatcher(menuScope, application, 1) },
        favoritePaths,
        remember(favoritesState) { { path: String -> favoritesState.value = if (path in favoritesState.value) favoritesState.value - path else favoritesState.value + path } },
        isRefreshing,
        Modifier,
    )
}
