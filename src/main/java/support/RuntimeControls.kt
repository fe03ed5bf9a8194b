package support

import kotlinx.coroutines.flow.StateFlow

/**
 * What the local-runtime screen shows and does: the install and update states, the free space
 * ([freeSpace] reads it on each call), the runtime's actions and [strings] to resolve string
 * resources by id.
 */
class RuntimeControls(
    val installState: StateFlow<*>,
    val updateState: StateFlow<*>,
    val checkForUpdate: Function<*>,
    val rollbackVersion: Function<*>,
    val freeSpace: () -> Any?,
    val start: Function<*>,
    val stop: Function<*>,
    val restart: Function<*>,
    val update: Function<*>,
    val rollback: Function<*>,
    val strings: (Any?) -> Any?,
)
