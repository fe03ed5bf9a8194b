package app.speech

import app.install.Language
import java.util.Locale

object SessionManager {
    /**
     * The wake-word language stored as [tag]: a language id ("en") or a locale tag ("ja-JP");
     * null when none is stored or none fits.
     */
    @JvmStatic
    fun findLanguage(tag: String?): Language? {
        if (tag.isNullOrBlank()) return null
        return Language.fromId(tag) ?: Language.fromId(Locale.forLanguageTag(tag).language)
    }
}
