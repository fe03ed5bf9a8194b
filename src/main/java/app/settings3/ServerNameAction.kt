/*
 * Handles three click actions for one MCP server, choosing the branch by mode and launching a
 * ConnectServerLambda, DisconnectMcpServer or RemoveMcpAuthAction job. Each branch looks up the
 * repository by calling targetProvider with the view model's agent, and does nothing but return
 * Unit when that returns null. Otherwise the job receives the repository, the server name and the
 * view model and is started through CoroutineLauncher.v.
 */
package app.settings3

import androidx.lifecycle.P_2
import app.agent.status.AssistantRepository
import app.coroutines2.CoroutineLauncher
import app.core.Action0
import com.dalvaro.andcode.core.api.McpServer

class ServerNameAction(
    val viewModel: AgentSetupViewModel,
    val server: McpServer,
    val mode: Int
) : Action0 {

    override fun invoke(): Any? {
        when (mode) {
            0 -> {
                val name = server.name
                val vm = viewModel
                val provider = vm.targetProvider.invoke(vm.agent) as AssistantRepository?
                if (provider != null) {
                    CoroutineLauncher.v(
                        P_2.k(vm),
                        null,
                        null,
                        ConnectServerLambda(provider, name, vm, null),
                        3
                    )
                }
                return Unit
            }

            // Mode 1 differs from mode 0 only in the job it launches.
            1 -> {
                val name = server.name
                val vm = viewModel
                val provider = vm.targetProvider.invoke(vm.agent) as AssistantRepository?
                if (provider != null) {
                    CoroutineLauncher.v(
                        P_2.k(vm),
                        null,
                        null,
                        DisconnectMcpServer(provider, name, vm, null),
                        3
                    )
                }
                return Unit
            }

            else -> {
                // Any mode other than 0 or 1, such as 2 or -1, lands here. Only this branch also
                // requires supportsOAuth and no authentication in progress, and it sets
                // isAuthenticating before launching the job.
                val name = server.name
                val vm = viewModel
                val provider = vm.targetProvider.invoke(vm.agent) as AssistantRepository?
                if (provider != null && vm.stateFlow.value.supportsOAuth && !vm.stateFlow.value.isAuthenticating) {
                    // Retry until the state update wins the compare-and-set
                    do {
                        val value = vm.stateFlow.value
                    } while (!vm.stateFlow.k(value, value.copy(error = null, isAuthenticating = true)))
                    CoroutineLauncher.v(
                        P_2.k(vm),
                        null,
                        null,
                        RemoveMcpAuthAction(provider, name, vm, null),
                        3
                    )
                }
                return Unit
            }
        }
    }
}
