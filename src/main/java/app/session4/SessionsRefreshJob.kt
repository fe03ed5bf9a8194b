/*
 * Invoking it hands the whole refresh to owner.loadConnectionState for this client.
 */
package app.session4

import app.agent.status.SessionClient

internal class SessionsRefreshJob(
    private val owner: CatalogStore,
    private val source: SessionClient,
) {
    suspend operator fun invoke() {
        owner.loadConnectionState(source)
    }
}
