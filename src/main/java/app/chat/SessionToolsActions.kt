/*
 * Groups the session tool callbacks, each defaulting to a no-op, so callers set only the ones they
 * need.
 */
package app.chat

data class SessionToolsActions(
    val onOpenPreview: (String) -> Unit = {},
    val onOpenFiles: () -> Unit = {},
    val onOpenBrowser: () -> Unit = {},
    val onOpenTerminal: () -> Unit = {},
    val onRefreshPreviewAvailability: () -> Unit = {},
)
