package app.navigation

import androidx.compose.runtime.State
import app.runtime.DeviceItem
import app.ui.WorkspaceViewModel

/**
 * Applies the Claude Code permission mode picked on a settings screen (kind 0) or in the setup
 * wizard (kind 1). [sessionId] holds the chat session the choice also applies to; while it holds
 * null only the default mode changes.
 */
class ModeChangeHandler(
    private val viewModel: WorkspaceViewModel,
    private val sessionId: State<String?>,
    val kind: Int,
) : (DeviceItem) -> Unit {
    override fun invoke(mode: DeviceItem) {
        viewModel.applyMode(mode, sessionId.value)
    }
}
