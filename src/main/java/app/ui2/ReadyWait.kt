package app.ui2

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Waits until this flow reports true or [timeoutMillis] have passed, whichever comes first, then
 * runs [block] (a preview starts even when the page never reports ready).
 */
suspend fun <T> Flow<Boolean>.awaitReadyOrTimeout(timeoutMillis: Long, block: suspend () -> T): T {
    withTimeoutOrNull(timeoutMillis) { first { it } }
    return block()
}
