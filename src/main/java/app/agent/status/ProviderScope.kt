package app.agent.status

/** Whether a connection's providers and credentials live on this device or on a server. */
enum class ProviderScope {
    LOCAL,
    REMOTE,
}
