package app.navigation

import android.content.Context
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.MutableState
import app.ui.WorkspaceViewModel

// Small callbacks the route graph hands to its screens; [kind] tells the instances apart.

/** The system prompt screen's choice of a preset (null: none). */
class ClaudeAction(private val viewModel: WorkspaceViewModel, val kind: Int) : (String?) -> Unit {
    override fun invoke(presetId: String?) = viewModel.selectClaudeSystemPromptPreset(presetId)
}

/** Saves a system prompt preset as name and text. */
class ViewModelCallback(val kind: Int, private val viewModel: WorkspaceViewModel) : (String, String) -> Unit {
    override fun invoke(name: String, text: String) = viewModel.saveClaudeSystemPromptPreset(name, text)
}

/** Asks for the microphone for the voice settings; [requested] marks that the answer is theirs. */
@Suppress("UNCHECKED_CAST")
class LauncherAction(
    private val launcher: ActivityResultLauncher<*>,
    val kind: Int,
    private val requested: MutableState<*>,
) : () -> Unit {
    override fun invoke() {
        (requested as MutableState<Boolean>).value = true
        (launcher as ActivityResultLauncher<String>).launch("android.permission.RECORD_AUDIO")
    }
}

/** Reads the held value (the workspace a route shows, the connection a folder picker is for). */
class StateAction(private val state: MutableState<*>, val kind: Int) : () -> Any? {
    override fun invoke(): Any? = state.value
}

/** Stores a value a screen picked into the held state. */
@Suppress("UNCHECKED_CAST")
class StateCallback(private val state: MutableState<*>, val kind: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        (state as MutableState<Any?>).value = value
    }
}

/** Opens the system folder picker (its launcher takes no starting folder). */
@Suppress("UNCHECKED_CAST")
class LaunchRequest(private val launcher: ActivityResultLauncher<*>, val kind: Int) : () -> Unit {
    override fun invoke() = (launcher as ActivityResultLauncher<Any?>).launch(null)
}
