package app.navigation

/**
 * Chat画面の操作を束ねる。
 */
internal data class ChatMenuActions(
    val isPinned: Boolean,
    val onTogglePinned: () -> Unit,
    val onRename: () -> Unit,
    val onSelect: () -> Unit,
    val onArchive: () -> Unit,
    val onDelete: () -> Unit,
)
