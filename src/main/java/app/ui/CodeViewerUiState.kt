package app.ui

/**
 * State of the code viewer for one file. While [isEditing], [originalText] is the text the edit
 * started from (checked against the disk on save) and [editedText] the text being typed.
 */
data class CodeViewerUiState(
    val filePath: String,
    val content: String = "",
    val isLoading: Boolean = true,
    val isBinary: Boolean = false,
    val isEditable: Boolean = false,
    val error: String? = null,
    val isEditing: Boolean = false,
    val isPreparingEdit: Boolean = false,
    val isSaving: Boolean = false,
    val originalText: String = "",
    val editedText: String = "",
    val editError: String? = null,
) {
    /** Binary files are shown but never edited. */
    val isReadOnly: Boolean get() = isBinary

    val canEdit: Boolean get() = isEditable && !isReadOnly && !isLoading

    fun hasChanges(): Boolean = isEditing && editedText != originalText

    fun isModified(): Boolean = hasChanges()

    val hasUnsavedChanges: Boolean get() = hasChanges()
}
