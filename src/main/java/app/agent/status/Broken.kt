/*
 * RuntimeStatus variant that carries only a free-text reason string.
 */
package app.agent.status

data class Broken(val reason: String) : RuntimeStatus
