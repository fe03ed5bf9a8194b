/*
 * Suspends until either deferred outcome completes and returns it; when both are ready, select
 * takes the first clause.
 */
package app.schedule2

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.selects.select

suspend fun awaitChannelPair(first: Deferred<ExecutionOutcome>, second: Deferred<ExecutionOutcome>): ExecutionOutcome = select {
    first.onAwait { it }
    second.onAwait { it }
}
