/*
 * Runs the first step of an MCP OAuth sign-in. It asks the target for the server's sign-in start
 * and, when that is not null, passes its authorizationUrl to the callback and then records the
 * server name with an empty code, so submitOAuthCode can finish the sign-in. A null start, a
 * throwing callback or a failing call puts the failure message into error instead. Every path
 * clears isAuthenticating.
 */
package app.settings3

import app.agent.status.RuntimeTarget
import kotlinx.coroutines.flow.update

public class McpAuthJob(
    private val authenticator: RuntimeTarget,
    private val serverName: String,
    private val onAuthUrl: (String) -> Unit,
    private val state: AgentSetupViewModel,
) {
    public suspend fun run() {
        val loaded = runCatching { authenticator.mcpAuth(serverName) }
        // A null start throws from checkNotNull, so the error reads "<name> needs no sign-in".
        loaded.onSuccess { start ->
            runCatching { onAuthUrl(checkNotNull(start) { "$serverName needs no sign-in" }.authorizationUrl) }
                .onSuccess { _ ->
                    state.mutableState.update { current ->
                        current.copy(oauthServerName = serverName, oauthCode = "", isAuthenticating = false)
                    }
                }.onFailure { failure ->
                    state.mutableState.update { current ->
                        current.copy(error = failure.message, isAuthenticating = false)
                    }
                }
        }
        // A failed lookup skips the callback and only reports the error.
        loaded.onFailure { failure ->
            state.mutableState.update { current ->
                current.copy(error = failure.message, isAuthenticating = false)
            }
        }
    }
}
