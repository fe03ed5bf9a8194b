/*
 * Keeps active Codex turns in insertion order, keyed by a prefixed turn id, with helpers that map
 * raw status strings and file extensions.
 */
package app.runtime

class CodexTurnRegistry {
    val turns: MutableMap<String, CodexActiveTurn> = LinkedHashMap()

    fun removeTurn(turnId: String) {
        // Keys carry the codex-turn- prefix, so callers pass the bare id.
        turns.remove("codex-turn-${turnId}")
    }

    companion object {
        fun normalizeStatus(raw: String?): String = when (raw) {
            "completed" -> "completed"
            "failed", "error" -> "error"
            else -> "running"
        }

        /**
         * Example: photo.JPG gives image/jpeg. A name with no dot or an unknown extension gives
         * image/png.
         */
        fun mimeTypeFor(fileName: String): String =
            when (fileName.substringAfterLast('.', fileName).lowercase()) {
                "png" -> "image/png"
                "jpg", "jpeg" -> "image/jpeg"
                "gif" -> "image/gif"
                "webp" -> "image/webp"
                else -> "image/png"
            }
    }
}
