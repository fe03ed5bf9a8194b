package app.runtime

class ConnectionStateCoroutine(private val owner: AgentClient) {
    /**
     * Suspends until the engine's awaitConnection returns and yields its result.
     */
    suspend operator fun invoke() = owner.engine.awaitConnection()
}
