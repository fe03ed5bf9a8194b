package app.install

import java.util.Locale

object InstallLanguages {
    /** The language whose model fits [locale], English when none does. */
    @JvmStatic
    fun languageFor(locale: Locale): Language =
        Language.entries.firstOrNull { it.code == locale.language } ?: Language.ENGLISH
}
