/*
 * Serializable record of a pending request read from the request store's JSON files; omitted
 * fields take their defaults, with createdAtMs set to the decode time.
 */
package app.runtime

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

@Serializable
data class StoredRequest(
    val v: Int = 1,
    val kind: String,
    val requestId: String,
    val androidSessionId: String,
    val claudeSessionId: String? = null,
    val toolName: String,
    val toolInput: JsonElement = JsonObject(emptyMap()),
    val permissionLabel: String = "",
    val createdAtMs: Long = System.currentTimeMillis(),
)
