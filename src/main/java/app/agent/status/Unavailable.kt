/*
 * ConnectionAuth variant that carries only a free-text reason string.
 */
package app.agent.status

data class Unavailable(val reason: String) : ConnectionAuth
