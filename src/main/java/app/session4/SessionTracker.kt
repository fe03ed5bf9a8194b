package app.session4

/** The app-wide monitor of running, unread and settled sessions. */
typealias SessionTracker = SessionManager

/** The catalog of the selected connection (sessions, providers, agents, workspaces). */
typealias ProviderStatusManager = CatalogStore
