/*
 * RuntimeStatus variant holding a version string and a port number.
 */
package app.agent.status

data class Ready(val version: String, val port: Int) : RuntimeStatus
