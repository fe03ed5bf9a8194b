package app.runtime

/** UI state for Codex: installation, version, sign-in and the last update result. */
data class CodexUiState(
    val installed: Boolean = false,
    val version: String? = null,
    val signedIn: Boolean = false,
    val install: NotificationSpec = NotificationSpec.InstallIdle,
    val lastUpdate: McpStateListener? = null,
)
