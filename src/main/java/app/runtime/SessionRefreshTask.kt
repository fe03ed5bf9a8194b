/*
 * Asks the owner's engine to refresh one session with the given permission mode and force flag.
 */
package app.runtime

internal class SessionRefreshTask(
  private val owner: CodexProvider,
  private val sessionId: String,
  private val request: PermissionMode,
  private val force: Boolean,
) {
  suspend fun run(): CodexProviderSessionState =
    owner.engine.refreshSession(sessionId, request, force)
}
