package app.flow

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow

/**
 * Forwards every value of [source] into [upstream] and closes [upstream]
 * once [source] completes.
 */
internal suspend fun flowFirstCollectorSuspend(source: Flow<Boolean>, upstream: Channel<Boolean>) {
    source.collect { upstream.send(it) }
    // Closing lets the receiver's receiveCatching yield null instead of suspending forever.
    upstream.close()
}
