/*
 * Runs one of two click handlers, chosen by mode, and the three untyped fields hold different
 * types in each branch. Mode 0 starts an MCP authorization job for a server on the view model.
 * Every other mode writes a ChatAgent and true into two X_2 holders.
 */
package app.settings3

import R.X_2
import androidx.lifecycle.P_2
import app.agent.status.AssistantRepository
import app.coroutines2.CoroutineLauncher
import app.core.Action0
import app.core.Callback1
import app.runtime.ChatAgent
import com.dalvaro.andcode.core.api.McpServer

class ServerAuthAction(
    val state: Any?,
    val authState: Any?,
    val onAuthorizationUrl: Any?,
    val mode: Int
) : Action0 {

    override fun invoke(): Any? {
        when (mode) {
            // The casts require state to be an AgentSetupViewModel, authState an McpServer and
            // onAuthorizationUrl a Callback1. Any other types throw ClassCastException.
            0 -> {
                val serverName = (authState as McpServer).name
                val vm = state as AgentSetupViewModel
                val onAuthUrl = onAuthorizationUrl as Callback1
                val provider = vm.targetProvider.invoke(vm.agent) as AssistantRepository?
                if (provider != null && vm.stateFlow.value.supportsOAuth && !vm.stateFlow.value.isAuthenticating) {
                    // Retry until the state update wins the compare-and-set
                    do {
                        val value = vm.stateFlow.value
                    } while (!vm.stateFlow.k(value, value.copy(error = null, isAuthenticating = true)))
                    // isAuthenticating is set before the job launches, so a repeated click is
                    // rejected by the guard while that flag stays true.
                    CoroutineLauncher.v(
                        P_2.k(vm),
                        null,
                        null,
                        McpAuthJob(provider, serverName, onAuthUrl, vm, null),
                        3
                    )
                }
                return Unit
            }

            else -> {
                (authState as X_2).setValue(state as ChatAgent)
                (onAuthorizationUrl as X_2).setValue(true)
                return Unit
            }
        }
    }
}
