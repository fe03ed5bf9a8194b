/*
 * Fetches the server config and its provider, command and skill lists through a SessionClient,
 * then publishes them into the host's state flow. Loading is flagged first, and one combined
 * update then applies either the results or the error message.
 */
package app.settings3

import app.agent.status.SessionClient
import kotlinx.coroutines.flow.update

internal suspend fun FocusHost.loadServerInfo(editable: Boolean, configSource: SessionClient) {
    // Clears any earlier error and records editability before fetching, so the editable flag is
    // set even when loading fails.
    state.update { it.copy(isLoading = true, error = null, configEditable = editable) }
    // Only the config itself is required; the other lists fall back to empty on failure.
    runCatching {
        val config = configSource.config()
        val providers = runCatching { configSource.configProviders() }.getOrDefault(emptyList<Any>())
        val commands = runCatching { configSource.commands() }.getOrDefault(emptyList<Any>())
        val skills = runCatching { configSource.skills() }.getOrDefault(emptyList<Any>())
        Triple(config, Pair(providers, commands), skills)
    }
        .onSuccess { (config, agentData, skills) ->
            val (providers, commands) = agentData
            state.update {
                it.copy(
                    configJson = config.toString(),
                    configProviders = providers,
                    commands = commands,
                    skills = skills,
                    isLoading = false
                )
            }
        }
        .onFailure { err ->
            state.update {
                // When config() fails, the previously loaded config and lists stay in state; only
                // the loading flag and the message change.
                it.copy(isLoading = false, error = err.message)
            }
        }
}
