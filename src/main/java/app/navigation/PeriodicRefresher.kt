/*
 * Sends the current draftAttachments value every 30 seconds until cancelled, and skips the send
 * while eventStream is null.
 */
package app.navigation

import app.chat.SessionViewModel
import kotlinx.coroutines.delay

internal suspend fun periodicRefresher(viewModel: SessionViewModel) {
    while (true) {
        delay(30000L)
        viewModel.eventStream?.send(viewModel.draftAttachments.value)
    }
}
