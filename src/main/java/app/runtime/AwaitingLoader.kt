package app.runtime

class AwaitingLoader(private val source: CodexProvider) {
    /**
     * Suspends until source.engine.awaitReady completes, then returns its result without a static
     * type.
     */
    suspend fun load(): Any? = source.engine.awaitReady()
}
