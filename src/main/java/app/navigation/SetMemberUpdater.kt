/*
 * Runs one step for a key and then removes that key from the handler's idsState, even on failure,
 * before rethrowing any error it kept.
 */
package app.navigation

import java.util.concurrent.CancellationException

internal class SetMemberUpdater(
    private val handler: IdLoader,
    private val event: NoUrlChange,
    private val key: String,
) {
    suspend operator fun invoke() {
        var commitError: Throwable? = null
        try {
            if (!handler.action(event)) {
                handler.factory.invoke(key, event)
            }
        } catch (caught: CancellationException) {
            // Cancellation is held rather than thrown at once, so the key is still removed in
            // finally.
            commitError = caught
        } catch (caught: Throwable) {
            try {
                // If this error callback returns normally, the original failure is swallowed.
                handler.handler.invoke(key, event, caught)
            } catch (rollbackFailure: Throwable) {
                commitError = rollbackFailure
            }
        } finally {
            while (true) {
                val current = handler.idsState.value
                // Retries whenever another writer changed idsState between the read and the write.
                if (handler.idsState.compareAndSet(current, current - key)) break
            }
            if (commitError != null) throw commitError
        }
    }
}
