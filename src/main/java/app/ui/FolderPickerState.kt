/*
 * Immutable state of a folder picker dialog, with root "/" as the default path.
 */
package app.ui

data class FolderPickerState(
    val visible: Boolean = false,
    val path: String = "/",
    val directories: List<String> = emptyList(),
    val isLoading: Boolean = false,
    val unavailable: Boolean = false,
    val deviceStorageAvailable: Boolean = false,
) {
    /**
     * A read-only alias that always returns path.
     */
    val currentPath: String get() = path
}
