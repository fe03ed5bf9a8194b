package app.install

/**
 * A language the wake word can be heard in; each has one offline model in [VoskModelCatalog].
 *
 * @param code The id stored in the wake-word language setting and passed to the service.
 * @param localeTag The BCP 47 tag of the language.
 */
enum class Language(val code: String, val localeTag: String) {
    ENGLISH("en", "en-US"),
    JAPANESE("ja", "ja-JP"),
    ;

    companion object {
        /** The language stored under [id], or null for an unknown or missing id. */
        @JvmStatic
        fun fromId(id: String?): Language? = entries.firstOrNull { it.code == id }
    }
}
