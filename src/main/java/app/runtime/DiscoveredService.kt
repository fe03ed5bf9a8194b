/*
 * Discovery result that carries the port and service name of a found service.
 */
package app.runtime

data class Discovered(val port: Int, val serviceName: String) : DiscoveryResult
