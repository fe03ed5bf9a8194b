package environment

import kotlinx.coroutines.flow.StateFlow

/**
 * What the development-environment screen shows and does: the install and update states, the
 * reinstall, full-tools install and delete actions, whether each part is installed, [strings]
 * to resolve string resources by id, and the wireless-debugging servers with their actions.
 */
class EnvironmentControls(
    val installState: StateFlow<*>,
    val updateState: StateFlow<*>,
    val refresh: Function<*>,
    val reinstall: Function<*>,
    val installFullDevelopmentTools: Function<*>,
    val runtimeEnvironmentInstalled: Function<*>,
    val fullDevelopmentToolsInstalled: Function<*>,
    val delete: Function<*>,
    val strings: (Any?) -> Any?,
    val discoveredServers: StateFlow<*>,
    val pair: Function<*>,
    val connect: Function<*>,
    val disconnect: Function<*>,
    val startDiscovery: Function<*>,
)
