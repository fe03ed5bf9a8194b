/*
 * Bundles an Int tick with Claude Code, folder and folder-picker UI states.
 */
package app.ui

import app.runtime.ClaudeCodeUiState

data class LocalState(
    val tick: Int,
    val claude: ClaudeCodeUiState,
    val folders: FolderState,
    val picker: FolderPickerState,
)
