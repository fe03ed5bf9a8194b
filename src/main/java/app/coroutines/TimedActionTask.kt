/*
 * Passes the flow, the bridge's intervalMillis and a new SettingsBridgeTask for that bridge to
 * awaitFlowWithDelay.
 */
package app.coroutines

import app.settings3.SettingsBridge
import app.settings.SettingsBridgeTask
import app.util.awaitFlowWithDelay
import kotlinx.coroutines.flow.Flow

/**
 * Sub-coroutine launcher scheduling timed actions.
 */
class TimedActionTask(
    val service: SettingsBridge,
    val flow: Flow<Any?>
) {
    suspend operator fun invoke() {
        // The task is built anew on each invocation.
        awaitFlowWithDelay(flow, service.intervalMillis, SettingsBridgeTask(service, null))
    }
}
