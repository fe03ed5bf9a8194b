package viewer

/**
 * The leave the code viewer holds back while the edit has unsaved changes, until the user confirms
 * it: closing the editor ([LEAVE_EDITOR]) or leaving the screen ([LEAVE_SCREEN]).
 */
enum class ComposerEmptyMarker { LEAVE_EDITOR, LEAVE_SCREEN }
