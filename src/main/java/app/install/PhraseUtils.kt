/*
 * Normalizes a wake phrase and encodes it as a JSON string array, with a default for blank input.
 */
package app.install

import app.settings3.UiHelpers
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import java.util.Locale

internal object PhraseUtils {
    // Matches the parts of a phrase that are replaced by a single space.
    val separatorPattern = Regex("[^\\p{L}\\p{N}']+")

    fun serializePhrase(value: String): String {
        val normalized = normalizePhrase(value)
        val models = if (normalized == "") UiHelpers.singletonListOf("") else listOf(normalized, "")
        // For example, "Hey,  There" encodes as ["hey there",""].
        return Json.Default.encodeToString(
            JsonArray.serializer(),
            JsonArray(models.map { JsonPrimitive(it) }),
        )
    }

    /**
     * Each run of characters other than letters, digits or apostrophes becomes one space, and a
     * blank result becomes the default phrase.
     */
    fun normalizePhrase(value: String): String =
        separatorPattern.replace(value.trim().lowercase(Locale.ROOT), " ")
            .takeUnless { it.isBlank() }
            ?: "hey and code"
}
