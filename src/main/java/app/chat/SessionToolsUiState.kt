/*
 * Immutable state whose defaults are no preview targets, no workspace label and a local runtime.
 */
package app.chat

data class SessionToolsUiState(
    val runningPreviewTargets: List<String> = emptyList(),
    val workspaceLabel: String? = null,
    val isLocalRuntime: Boolean = true,
)
