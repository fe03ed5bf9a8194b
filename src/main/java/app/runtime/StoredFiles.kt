package app.runtime

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import java.io.File

/** Moves this unreadable file aside as "<name>.unreadable", so that the next save does not replace it. */
internal fun File.keepAsideAsUnreadable() {
    if (exists()) renameTo(File(parentFile, "$name.unreadable"))
}

/** The JSON object in [file]: empty when there is no file, null when it cannot be parsed, so that the caller leaves it as it is. */
internal fun Json.readObjectFile(file: File): JsonObject? =
    if (!file.exists()) JsonObject(emptyMap()) else runCatching { parseToJsonElement(file.readText()).jsonObject }.getOrNull()
