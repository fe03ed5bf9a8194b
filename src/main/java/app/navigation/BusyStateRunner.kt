package app.navigation

import app.agent.status.SessionClient

class BusyStateRunner(
    val job: SessionClient,
    val busyState: R.X_2<Boolean>
) {

    suspend fun run() {
        BusyState.setBusy(busyState, true)
        // finally resets busyState to false even when refresh throws or is cancelled.
        try {
            job.refresh()
        } finally {
            BusyState.setBusy(busyState, false)
        }
    }
}
