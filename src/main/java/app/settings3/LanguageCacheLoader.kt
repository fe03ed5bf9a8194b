package app.settings3

import app.install.Language
import app.install.VoskModelSpec

/**
 * Loads the entries stored under [cacheKey] for [language], or an empty list
 * when the model for that language is not installed.
 */
class LanguageCacheLoader(
    private val viewModel: ProviderAuthViewModel2,
    private val language: Language,
    private val cacheKey: String,
) {
    suspend fun load(): List<String> {
        val repo = viewModel.languageRepository
        val spec = VoskModelSpec.from(language)
        val storage = repo.storage
        // The directory is used only when the model is installed. Otherwise, and when no known
        // words are found, the result is an empty list.
        val dir = storage.fileFor(spec).takeIf { storage.isInstalled(spec) }
        if (dir == null) return emptyList()
        return findKnownWords(dir, cacheKey) ?: emptyList()
    }
}
