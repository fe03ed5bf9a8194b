package app.ui

/**
 * An OpenCode server found on the local network: its name as advertised (without the
 * "opencode-" prefix) and the address it resolved to.
 */
data class ServiceEndpoint(
    @JvmField val displayName: String,
    @JvmField val host: String,
    @JvmField val port: Int,
) {
    val name: String get() = displayName

    /** host:port, with an IPv6 host in brackets. */
    fun address(): String = if (':' in host) "[$host]:$port" else "$host:$port"

    /** The URL a connection to this server uses. */
    fun baseUrl(): String = "http://${address()}/"
}

/** A server the discovery list offers. */
typealias AgentTarget = ServiceEndpoint
