package app.sessions

import app.session4.RuntimeCatalogState

/** The session list of the selected connection, as the catalog store holds it. */
typealias SessionListState = RuntimeCatalogState
