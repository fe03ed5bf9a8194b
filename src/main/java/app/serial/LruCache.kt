package app.serial

/** Mode 1 keeps the entries in access order; any other mode keeps insertion order. */
class LruCache(mode: Int) {

    val cache: LinkedHashMap<String, JsonElement> = when (mode) {
        // The third argument true turns on access order, so reading an entry moves it to the end.
        1 -> LinkedHashMap(0, 0.75f, true)
        else -> LinkedHashMap()
    }

    fun snapshot(): JsonObject = JsonObject(cache)

    fun put(key: String, element: JsonElement): JsonElement? = cache.put(key, element)
}
