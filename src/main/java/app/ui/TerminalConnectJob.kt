package app.ui

class TerminalConnectJob(
    private val repository: DiscoveryRepository
) {
    suspend fun run() {
        // Hold the "terminal" lock for the whole connection attempt.
        val r = repository.locks.acquire("terminal")
        try {
            repository.connectTerminal()
        } finally {
            // finally frees the lock even when connecting throws or is cancelled.
            r.release()
        }
    }
}
