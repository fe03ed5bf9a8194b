/*
 * Parses an edited config draft as JSON and sends it through a SessionClient. On success it stores
 * the config the server returns and clears the draft; on failure it records the error.
 */
package app.settings3

import app.agent.status.SessionClient
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.flow.update
import kotlinx.serialization.json.jsonObject

internal suspend fun FocusHost.updateConfig(draft: String, client: SessionClient) {
    state.update { it.copy(isSaving = true) }
    runCatching {
        // A draft that is not valid JSON, or is not an object, throws here and is reported through
        // onFailure without calling the client.
        val body = editor.parseToJsonElement(draft).jsonObject
        client.updateConfig(body)
    }
        .onSuccess { updated ->
            state.update {
                it.copy(
                    isSaving = false,
                    saveSuccess = true,
                    configJson = updated.toString(),
                    configEditDraft = null
                )
            }
        }
        .onFailure { err ->
            if (err is CancellationException) throw err
            state.update {
                it.copy(isSaving = false, error = err.message)
            }
        }
}
