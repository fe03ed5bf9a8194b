/*
 * Suspends until the given Compose DrawerState has finished opening.
 */
package app.navigation

import androidx.compose.material3.DrawerState

internal class PendingWorkRunner(private val worker: DrawerState) {
    suspend operator fun invoke() {
        worker.open()
    }
}
