/*
 * RuntimeStatus variant recording a version string and port, shaped like Starting.
 */
package app.agent.status

data class Stopped(val version: String, val port: Int) : RuntimeStatus
