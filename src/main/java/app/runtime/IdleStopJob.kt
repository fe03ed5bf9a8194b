/*
 * Stops the local runtime service when it goes idle by handing the service's idle-stop flag
 * setter, its manager's stop and a final stopSelf call to a shared helper, which controls how they
 * are run.
 */
package app.runtime

import app.settings3.AppHelpers
import com.dalvaro.andcode.runtime.local.LocalRuntimeService

/**
 * [LocalRuntimeService] のアイドル停止処理。
 *
 * `setIdleStopInProgress` とマネージャの `stop` をヘルパに渡して停止を行う。
 */
internal class IdleStopJob(private val runtime: LocalRuntimeService) {

    suspend fun run() {
        // isIdleStopInProgress フラグの更新関数と停止処理をヘルパに渡す。
        AppHelpers.runSuspendWithHooks(
            runtime.app::setIdleStopInProgress,
            runtime.manager::stop,
        ) {
            runtime.stopSelf()
        }
    }
}
