/*
 * RuntimeStatus variant with an optional progress value, a step label and an optional AgentId.
 */
package app.agent.status

data class Installing(val progress: Float?, val step: String, val agent: AgentId?) : RuntimeStatus
