package speech

import app.install.PhraseUtils

/** The wake phrase as the recognizer compares it: lower case, separators collapsed to spaces. */
object PhraseNormalizer {
    fun normalize(phrase: String): String = PhraseUtils.normalizePhrase(phrase)
}
