/*
 * Forwards to LocalRuntimeManager.restart with the last argument fixed to false, and returns its
 * Result unchanged.
 */
package app.runtime

import com.dalvaro.andcode.runtime.local.LocalRuntimeMetadata

suspend fun managerRestartCoroutine(runtimeRuntimeManager : LocalRuntimeManager, entrySnapshotMs : SyncContext, spec : LocalRuntimeMetadata, detail : String, error : Throwable) : Result<Any?> {
    return runtimeRuntimeManager.restart(entrySnapshotMs, spec, detail, error, false)
}
