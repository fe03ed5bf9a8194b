package app.sessions

import app.session4.ProviderStatusManager
import app.session4.SessionTracker

/** The sessions of the selected connection ([openCode]) with the monitor's marks on them ([sessions]). */
class SessionLoader(val openCode: ProviderStatusManager, val sessions: SessionTracker)
