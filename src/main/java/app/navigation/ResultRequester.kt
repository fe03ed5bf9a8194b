/*
 * Wraps a single process call for the given name in a Result, so callers check the Boolean outcome
 * without catching exceptions.
 */
package app.navigation

import app.agent.status.SessionClient
import kotlin.coroutines.cancellation.CancellationException

internal class ResultRequester(
    private val request: SessionClient,
    private val name: String,
) {
    suspend operator fun invoke(): Result<Boolean> = try {
        // Every Throwable except cancellation becomes a failure instead of propagating.
        Result.success(request.process(name))
    } catch (cancellation: CancellationException) {
        // Rethrown so the caller's cancellation still propagates.
        throw cancellation
    } catch (throwable: Throwable) {
        Result.failure(throwable)
    }
}
