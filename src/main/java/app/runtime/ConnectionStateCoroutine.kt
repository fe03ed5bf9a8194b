/*
 * Callable wrapper that suspends on the owner engine's awaitConnection and returns its result.
 */
package app.runtime

class ConnectionStateCoroutine(private val owner: CodexProvider) {
    suspend operator fun invoke() = owner.engine.awaitConnection()
}
