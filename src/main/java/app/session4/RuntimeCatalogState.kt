/*
 * Holds one immutable snapshot of a runtime's catalog: health, sessions, providers, agents and
 * workspaces, with refresh and error flags. Every field but runtime has a default, so a fresh
 * state needs only the client, which may be null.
 */
package app.session4

import app.agent.status.SessionClient
import app.agent.status.WorkspaceRef
import com.dalvaro.andcode.core.api.OpenCodeAgent
import com.dalvaro.andcode.core.api.OpenCodeHealth
import com.dalvaro.andcode.core.api.OpenCodeSession
import com.dalvaro.andcode.core.api.ProviderCatalog

/**
 * The agent list has its own error and loading flags, apart from error and isRefreshing, so its
 * status can differ from the rest of the catalog's.
 */
data class RuntimeCatalogState(
    val runtime: SessionClient?,
    val health: OpenCodeHealth? = null,
    val sessions: List<OpenCodeSession> = emptyList(),
    val providers: ProviderCatalog = ProviderCatalog(),
    val agents: List<OpenCodeAgent> = emptyList(),
    val workspaces: List<WorkspaceRef> = emptyList(),
    val isRefreshing: Boolean = false,
    val error: String? = null,
    val agentsError: String? = null,
    val agentsLoading: Boolean = false,
    val agentsInitialReadPending: Boolean = false,
    /** Agents are being read again until the runtime lists some. */
    val agentFallbackActive: Boolean = false,
)
