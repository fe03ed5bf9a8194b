package app.settings3

/**
 * MCPサーバー画面のUI状態。
 */
data class McpUiState(
    val servers: List<Any>,
    val isLoading: Boolean,
    val error: String?,
    val showAddDialog: Boolean,
    val addName: String,
    val addCommand: String,
    val addUrl: String,
    val isAdding: Boolean,
    val supportsOAuth: Boolean,
    val oauthServerName: String?,
    val oauthCode: String,
    val isAuthenticating: Boolean,
    val supportsConnectToggle: Boolean,
)
