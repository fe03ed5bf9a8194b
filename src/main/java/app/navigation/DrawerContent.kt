package app.navigation

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DrawerState
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import app.agent.status.SessionClient
import app.chat.ChatCallback
import app.chat.ChatUiState
import app.chat.SessionViewModel
import app.chat.StreamHandler
import app.settings3.AppScreens
import app.settings3.FileNodeMapper
import androidx.navigation.NavHostController
import app.chat.TaskAction
import app.ui.WorkspaceUiState
import app.webview.ActionCallback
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
    // Reading each State's value here makes this composable recompose whenever any of them
    // changes.
    val chatState = userState.value
    val uiState = settingsState.value
    val selectedSession = selectedClientState.value
    // Null when no session client is selected.
    val selectedPath = selectedSession?.path
    val favoritePaths = favoritesState.value
    // The refreshing flag passed below is simply whether the drawer is currently open.
    val isRefreshing = drawerState.isOpen

    // Each callback is remembered with the inputs it uses as keys, so recomposition reuses the
    // same instances and rebuilds one only when a key changes. Both selection callbacks share
    // idLoader, so a load already running for an id is not started again from either.
    FileNodeMapper.drawerContent(
        sessionSummaries,
        chatState.folders,
        uiState.selectedWorkspacePath,
        remember(scope, drawerState, navigator, repository) { TaskAction(repository, navigator, scope, drawerState, navigationState) },
        remember(scope, drawerState, navigator, repository) { ChatCallback(navigator, repository, scope, drawerState, navigationState, 2) },
        remember(scope, drawerState, selectedClientState, application, repository) { ButtonContent(repository, drawerState, scope, selectedClientState, navigationState, application) },
        remember(scope, drawerState, repository) { ActionCallback(repository, scope, drawerState, 19) },
        drawerItems,
        selectedPath,
        remember(scope, drawerState, selectedClientState, application, repository) { AppScreens(repository, drawerState, scope, selectedClientState, navigationState, application) },
        remember(idLoader) { SessionActionHandler(idLoader, 0) },
        remember(idLoader) { SessionActionHandler(idLoader, 1) },
        remember(menuScope, application, context) { ChatUrlHandler(menuScope, application, snackbarHostState, context) },
        remember(menuScope, application) { ChatOptions(menuScope, application, 0) },
        remember(menuScope, application) { ChatOptions(menuScope, application, 1) },
        remember(application) { SessionIdsDispatcher(application, 1) },
        favoritePaths,
        remember(favoritesState) { StreamHandler(favoritesState, 13) },
        isRefreshing,
        null,
    )
}
