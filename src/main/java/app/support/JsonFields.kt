package app.support

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/** Lenient reads of JSON object fields: a missing field or one of another kind reads as absent. */
object JsonFields {
    /** The field's text when it is a string (or another primitive), else null. */
    fun string(obj: JsonObject, key: String): String? = (obj[key] as? JsonPrimitive)?.contentOrNull

    /** The primitive elements of an array field as text; other elements are skipped. */
    fun stringList(obj: JsonObject, key: String): List<String> =
        (obj[key] as? JsonArray).orEmpty().mapNotNull { (it as? JsonPrimitive)?.contentOrNull }
}
