/*
 * Pulls model ids out of a JSON response body, which can be either a bare array or an object that
 * wraps one.
 */
package app.runtime

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

object ModelListParser {
        /**
         * Non-JSON bodies, and top-level values other than an array or object, throw
         * IllegalStateException. An object uses its data array, then its models array, and yields
         * an empty list when neither is an array.
         */
        fun parseModelIds(json: Json, body: String): List<String> {
            val element =
                    runCatching { json.parseToJsonElement(body) }
                            .getOrElse { throw IllegalStateException("Response is not JSON", it) }
            val array =
                    when (element) {
                        is JsonArray -> element
                        is JsonObject ->
                                element["data"] as? JsonArray
                                        ?: element["models"] as? JsonArray ?: JsonArray(emptyList())
                        else -> throw IllegalStateException("Expected a model list object or array")
                    }
            // For [{"id":" a "},{"name":"b"},"a",5] the result is a, b, 5. The id wins over the
            // name, each entry is trimmed, blanks are dropped, and duplicates are removed while
            // keeping the first order.
            return array
                    .mapNotNull { item ->
                        when (item) {
                            is JsonPrimitive -> item.contentOrNull
                            is JsonObject ->
                                    (item["id"] as? JsonPrimitive)?.contentOrNull
                                            ?: (item["name"] as? JsonPrimitive)
                                                    ?.contentOrNull
                            else -> null
                        }
                    }
                    .map(String::trim)
                    .filter(String::isNotEmpty)
                    .distinct()
        }
}
