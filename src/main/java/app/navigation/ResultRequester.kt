package app.navigation

import app.agent.status.SessionClient

internal class ResultRequester(
    private val request: SessionClient,
    private val name: String,
) {
    suspend operator fun invoke(): Result<Boolean> = try {
        // Every Throwable, cancellation included, becomes a failure instead of propagating.
        Result.success(request.process(name))
    } catch (throwable: Throwable) {
        Result.failure(throwable)
    }
}
