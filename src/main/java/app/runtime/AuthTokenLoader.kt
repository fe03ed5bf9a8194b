/*
 * Fetches through the client engine's fetcher for one server ID when run.
 */
package app.runtime

class AuthTokenLoader(private val client: AgentClient, private val serverId: String) {
    suspend fun run() = client.engine.fetcher(serverId)
}
