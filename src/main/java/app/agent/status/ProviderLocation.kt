package app.agent.status

/** Where a connection's runtime runs: on this device or on a remote server. */
enum class ProviderLocation {
    LOCAL,
    REMOTE,
}
