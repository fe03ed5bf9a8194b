package app.navigation

import O.X1_2

internal class PendingWorkRunner(private val worker: X1_2) {
    suspend operator fun invoke() {
        // Each invoke calls b once; anything thrown reaches the caller.
        worker.b()
    }
}
