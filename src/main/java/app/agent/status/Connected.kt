/*
 * Authentication result for a connection that succeeded, carrying its version.
 */
package app.agent.status

data class Connected(val version: String) : ConnectionAuth
