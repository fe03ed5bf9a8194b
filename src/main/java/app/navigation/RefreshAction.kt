/*
 * Either asks the local runtime service to restart (kind 0), or commits the folder picker's
 * current path as the workspace directory and resets the picker.
 */
package app.navigation

import app.runtime.RuntimeUtils
import app.ui.FolderPickerState
import app.ui.WorkspaceViewModel

internal class RefreshAction(
    private val viewModel: WorkspaceViewModel,
    private val kind: Int
) : () -> Unit {
    override fun invoke() {
        if (kind == 0) {
            val application = viewModel.runtimeClient
            RuntimeUtils.sendServiceAction(application.context, "com.example.andcode.local.RESTART")
        } else {
            val currentPath = (viewModel.pickerState.value as FolderPickerState).currentPath
            // The root path "/" is ignored, and the picker state is left untouched.
            if (currentPath != "/") {
                viewModel.selectDirectory(currentPath)
                viewModel.refresh()

                val nullPath = FolderPickerState()
                viewModel.pickerState.value = nullPath
            }
        }
    }
}
