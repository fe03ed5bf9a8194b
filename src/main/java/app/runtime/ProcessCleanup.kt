package app.runtime

import kotlinx.coroutines.sync.withLock

/** Clears the tracked process handle when it still refers to [process]. */
private suspend fun McpClientSession.cleanupProcess(process: Process) {
    processLock.withLock {
        // The identity check keeps a newer process registered meanwhile from being cleared.
        if (processHandle?.process === process) {
            processHandle = null
        }
    }
}
