/*
 * Collects session events, from settings when that is non-null and otherwise from the connection,
 * passing failures to handleEventsError and each event to a kind-0 SessionEventCollector.
 */
package app.chat

import kotlinx.coroutines.flow.catch

class SessionEventsLauncher(private val viewModel: SessionViewModel) {
    suspend fun run() {
        (viewModel.settings ?: viewModel.connection!!.events())
            .catch { viewModel.handleEventsError(it) }
            .collect(SessionEventCollector(0, viewModel))
    }
}
