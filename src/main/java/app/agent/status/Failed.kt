/*
 * Authentication result for a connection that failed, with its message.
 */
package app.agent.status

data class Failed(val message: String) : ConnectionAuth
