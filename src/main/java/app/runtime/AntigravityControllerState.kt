package app.runtime

/**
 * Immutable snapshot of a controller's install, version, last update, auth and permission mode;
 * the defaults describe nothing installed and auth pending.
 */
data class AntigravityControllerState(
    val installed: Boolean = false,
    val version: String? = null,
    val install: ExecutionResult = ExecutionResult.EmptyValue,
    val lastUpdate: McpLifecycleListener? = null,
    val auth: AuthState = AuthState.PendingStatus,
    val permissionMode: AgentMode = AgentMode.DEFAULT,
)
