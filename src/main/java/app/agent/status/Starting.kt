/*
 * RuntimeStatus variant recording a version string and port, shaped like Ready.
 */
package app.agent.status

data class Starting(val version: String, val port: Int) : RuntimeStatus
