/*
 * Immutable display summary of one runtime: its id, name, location, auth state, selection and
 * optional agent.
 */
package app.ui

import app.agent.status.AgentId
import app.agent.status.ConnectionAuth
import app.agent.status.ProviderLocation

data class RuntimeSummary(
    val id: String,
    val name: String,
    val type: ProviderLocation,
    val state: ConnectionAuth,
    val selected: Boolean,
    val agent: AgentId?,
)
