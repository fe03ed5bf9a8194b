/*
 * Sets busyState to true while job.refresh() runs. The finally block resets it to false even when
 * refresh throws or the coroutine is cancelled.
 */
package app.navigation

import androidx.compose.runtime.MutableState
import app.agent.status.SessionClient

class BusyStateRunner(
    val job: SessionClient,
    val busyState: MutableState<Boolean>
) {

    suspend fun run() {
        busyState.value = true
        try {
            job.refresh()
        } finally {
            busyState.value = false
        }
    }
}
