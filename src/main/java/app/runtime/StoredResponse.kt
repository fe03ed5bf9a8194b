/*
 * A serializable stored decision with a format version v that defaults to 1; the secondary
 * constructor builds one at version 1 without naming v.
 */
package app.runtime

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class StoredResponse(
    val v: Int = 1,
    val decision: String,
    val remember: Boolean = false,
    val message: String? = null,
    val updatedInput: JsonElement? = null,
    val answers: JsonElement? = null
) {
    constructor(decision: String, remember: Boolean, message: String?, updatedInput: JsonElement?, answers: JsonElement?) :
        this(1, decision, remember, message, updatedInput, answers)
}
