/*
 * Wraps the drawer content in Material's modal drawer sheet and hands it the shell's state,
 * turning the untyped holders into the types the content expects.
 */
package app.navigation

import android.content.Context
import androidx.compose.material3.DrawerState
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import app.agent.status.SessionClient
import app.chat.ChatUiState
import app.chat.SessionViewModel
import app.ui.WorkspaceUiState
import com.dalvaro.andcode.AndCodeApplication
import kotlinx.coroutines.CoroutineScope

/** The navigation drawer's sheet holding the drawer content. */
@Suppress("UNCHECKED_CAST")
@Composable
internal fun DrawerSheet(
    drawerState: DrawerState,
    sessionSummaries: List<Any?>,
    scope: CoroutineScope,
    chat: SessionViewModel,
    navController: NavHostController,
    selectedClientState: MutableState<*>,
    application: AndCodeApplication,
    drawerItems: List<Any?>,
    idLoader: IdLoader,
    menuScope: CoroutineScope,
    context: Context,
    favoritesState: MutableState<*>,
    chatState: State<*>,
    workspaceState: State<*>,
    navigationState: MutableState<*>,
    snackbarHostState: SnackbarHostState,
) {
    // ModalDrawerSheet provides the drawer's surface; everything shown inside it comes from
    // DrawerContent.
    ModalDrawerSheet {
        // Parameters are renamed on the way: the chat view model goes in as repository, the nav
        // controller as navigator, chatState as userState and workspaceState as settingsState.
        // Each generic cast is unchecked, so a holder with another value type fails only where the
        // content reads it.
        DrawerContent(
            drawerState = drawerState,
            sessionSummaries = sessionSummaries,
            scope = scope,
            navigator = navController,
            repository = chat,
            selectedClientState = selectedClientState as MutableState<SessionClient?>,
            application = application,
            drawerItems = drawerItems,
            idLoader = idLoader,
            menuScope = menuScope,
            context = context,
            favoritesState = favoritesState as MutableState<Set<String>>,
            userState = chatState as State<ChatUiState>,
            settingsState = workspaceState as State<WorkspaceUiState>,
            navigationState = navigationState as MutableState<Any?>,
            snackbarHostState = snackbarHostState,
        )
    }
}
