/*
 * Runs a single refresh of the repository's services as a suspend call.
 */
package app.ui

class ServiceRefreshJob(
    private val repository: DiscoveryRepository
) {
    suspend fun run() {
        repository.refreshServices()
    }
}
