package app.chat

import app.session4.PullRequestStatusCoroutine
import app.session4.SessionSender
import kotlinx.coroutines.flow.combine

// Combines the view model's state with the sender's flow and feeds every update back into the view model.
class ProviderRefreshCoroutine(
    private val viewModel: SessionViewModel,
    private val sender: SessionSender,
) {
    suspend fun run() {
        // combine emits only after both sources have produced a value. collect suspends until the
        // combined flow completes.
        R3.l_2.h(combine(viewModel.draftAttachments, sender.flow, PullRequestStatusCoroutine(3, null, 5)))
            .collect(ResolveServices(viewModel, 3))
    }
}
