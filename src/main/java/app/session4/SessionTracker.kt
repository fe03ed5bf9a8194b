package app.session4

import app.agent.status.WorkspaceRef
import com.dalvaro.andcode.core.api.OpenCodeAgent
import com.dalvaro.andcode.core.api.OpenCodeSession

/** The app-wide monitor of running, unread and settled sessions. */
typealias SessionTracker = SessionManager

/** The catalog of the selected connection (sessions, providers, agents, workspaces). */
typealias ProviderStatusManager = CatalogStore

/** The catalog loads keep the server's own session, agent and workspace records. */
typealias SessionSnapshot = OpenCodeSession

typealias AgentSnapshot = OpenCodeAgent

typealias WorkspaceRoot = WorkspaceRef
