/*
 * Sends a custom provider definition to the session client's config. Once the client accepts it, a
 * normalized copy is stored locally and the view model moves on to that provider. The pending
 * session's isSubmitting flag is set before the request. On failure it is cleared and an error is
 * set. On success the pending session is dropped.
 */
package app.settings3

import app.agent.status.ProviderScope
import app.agent.status.SessionClient
import kotlinx.coroutines.flow.update
import kotlinx.serialization.json.buildJsonObject
import app.runtime.CustomProviderDefinition
import java.util.concurrent.CancellationException

internal suspend fun ProviderAuthViewModel2.runProviderUpdate(
    client: SessionClient,
    definition: CustomProviderDefinition,
    draft: CustomProviderDialogState,
    apiKey: String,
) {
    // Clears any earlier error so a retry shows no stale message; nothing changes when no session
    // is pending.
    pendingSession.update { it?.copy(isSubmitting = true, error = null) }

    runCatching {
        client.updateConfig(
            buildJsonObject {
                put(
                    "provider",
                    buildJsonObject {
                        put(definition.id, definition.toProviderConfig())
                    },
                )
            },
        )
    }.onSuccess {
        // Normalize the definition and replace any stored entry with the same id.
        val store = customProviderStore
        val id = definition.id.trim()
        val name = definition.name.trim().ifEmpty { definition.id.trim() }
        val baseUrl = definition.baseUrl.trim()
        // For example, [" a ", "", "a", "b"] becomes ["a", "b"]; a blank name falls back to the
        // trimmed id above.
        val modelIds = definition.modelIds.map { it.trim() }.filter { it.isNotEmpty() }.distinct()
        val normalized = CustomProviderDefinition(id, name, baseUrl, modelIds)
        // These checks run in onSuccess, outside runCatching. A failing check throws
        // IllegalArgumentException to the caller after the client config was already updated.
        require(id.isNotEmpty()) { "Provider id is required" }
        require(name.isNotEmpty()) { "Provider name is required" }
        require(baseUrl.isNotEmpty()) { "Base URL is required" }
        require(modelIds.isNotEmpty()) { "At least one model id is required" }
        store.saveProviders(store.loadProviders().filter { it.id != normalized.id } + normalized)
        pendingJob = null
        pendingSession.value = null
        pendingPrompt.value = null
        sessionStore.refresh()
        refreshProviderState()
        // An edit with no new key for a provider that is already known only bumps refreshCounter.
        // Otherwise the provider is selected, and a given key goes into the first method of type
        // "api", if the dialog offers one.
        if (draft.isEditing && apiKey.isEmpty() && providerRepository.hasProvider(definition.id)) {
            refreshCounter.update { it + 1 }
            if (client.scope == ProviderScope.LOCAL) {
                onLocalConnected?.invoke()
            }
        } else {
            selectProvider(definition.id)
            if (apiKey.isNotEmpty()) {
                val state = uiState.value
                val apiIndex = state.dialog?.methods?.indexOfFirst { it.type == "api" } ?: -1
                if (apiIndex >= 0) {
                    selectAuthMethod(apiIndex)
                    updateApiKey(apiKey)
                }
            }
        }
    }.onFailure { cause ->
        if (cause is CancellationException) throw cause
        // Other failures keep the pending session open with isSubmitting cleared. A missing or
        // blank cause message falls back to customProviderInvalidMessage.
        pendingJob = null
        val message = cause.message?.takeIf { it.isNotBlank() } ?: customProviderInvalidMessage
        pendingSession.update { it?.copy(isSubmitting = false, error = message) }
    }
}
