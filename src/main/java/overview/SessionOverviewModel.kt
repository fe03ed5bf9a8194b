package overview

import app.session4.ProviderStatusManager
import app.session4.SessionTracker

/** The sessions of the selected connection and which of them are running, unread or settled. */
class SessionOverviewModel(private val sessions: ProviderStatusManager, private val tracker: SessionTracker) {
    val catalog get() = sessions.state
    val activity get() = tracker.uiState
}
