package app.runtime

/** Joins the Antigravity install state with the sign-in and the approval mode (a missing mode reads as the default). */
class UiStateCombiner : suspend (AntigravityControllerState, AuthState, AgentMode?) -> AntigravityControllerState {
    override suspend fun invoke(state: AntigravityControllerState, auth: AuthState, mode: AgentMode?): AntigravityControllerState =
        state.copy(auth = auth, permissionMode = mode ?: AgentMode.DEFAULT)
}
