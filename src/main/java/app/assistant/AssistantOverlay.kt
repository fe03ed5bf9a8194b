package app.assistant

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import app.navigation.AppScreen
import app.navigation.ChatDeepLink
import app.theme.ThemeMode
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.MainActivity

/**
 * The activity's content: the app shell ([AppScreen]), in the theme of the settings, with the
 * activity's chat deep link and whether the app is the default assistant. An assistant request
 * ([visible], with the assistant's session in [state]) opens that session in the chat and is then
 * closed with [onClose].
 */
@Composable
fun AssistantOverlay(onOpenSettings: () -> Unit, visible: Boolean, state: MutableState<String?>, onClose: () -> Unit) {
    val activity = LocalContext.current as MainActivity
    val application = activity.application as AndCodeApplication
    val settings by application.settingsStore().settingsFlow.collectAsState()
    val deepLink = activity.sessionState
    val sessionId = state.value
    LaunchedEffect(visible, sessionId) {
        if (!visible) return@LaunchedEffect
        if (sessionId != null) deepLink.value = ChatDeepLink(System.currentTimeMillis(), sessionId, null)
        onClose()
    }
    AppScreen(onOpenSettings, activity.assistantRoleHeld.value, ThemeMode.fromKey(settings.theme), deepLink.value) {
        deepLink.value = null
    }
}
