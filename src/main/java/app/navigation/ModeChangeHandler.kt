package app.navigation

import androidx.compose.runtime.State
import app.chat.ChatUiState
import app.runtime.DeviceItem
import app.ui.WorkspaceViewModel

/**
 * Applies the Claude Code permission mode picked on a settings screen (kind 0) or in the setup
 * wizard (kind 1). [chatState] names the chat session the choice also applies to; without a
 * session only the default mode changes.
 */
class ModeChangeHandler(
    private val viewModel: WorkspaceViewModel,
    private val chatState: State<ChatUiState>,
    val kind: Int,
) : (DeviceItem) -> Unit {
    override fun invoke(mode: DeviceItem) {
        viewModel.applyMode(mode, chatState.value.sessionId)
    }
}
