/*
 * Passes the item set and flag straight to the service manager's sync.
 */
package app.runtime

import com.dalvaro.andcode.runtime.local.LocalRuntimeService

internal suspend fun serviceSetCoroutine(service : LocalRuntimeService, items : Set<*>, flag : Boolean) {
    service.manager.sync(items, flag)
}
