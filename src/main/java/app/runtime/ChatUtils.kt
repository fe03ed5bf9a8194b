package app.runtime

import androidx.compose.runtime.Composable
import app.agent.status.PermissionMode
import app.voice.ListenState
import com.dalvaro.andcode.core.api.PermissionRequest

/** The assistant's screen, for callers in Java: the prompt card with the permission answer as a [PermissionMode]. */
object ChatUtils {
    @JvmStatic
    @Composable
    fun PermissionDialog(
        state: ListenState,
        transcript: String,
        response: String,
        partialText: String,
        errorMessage: String?,
        request: PermissionRequest?,
        onClose: () -> Unit,
        onListen: () -> Unit,
        onRespond: (PermissionMode) -> Unit,
    ) = CompositeOutput.PermissionPromptCard(state, transcript, response, partialText, errorMessage, request, onClose, onListen) { value ->
        onRespond(PermissionMode.entries.first { it.value == value })
    }
}
