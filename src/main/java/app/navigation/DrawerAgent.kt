/*
 * Pairs a runtime id string with an AgentId value.
 */
package app.navigation

import app.agent.status.AgentId

internal data class DrawerAgent(
    val runtimeId: String,
    val agent: AgentId,
)
