package app.install

/**
 * Describes one downloadable Vosk model archive.
 *
 * @param language The language this model supports.
 * @param directoryName The name of the model's extracted directory inside the archive.
 * @param downloadUrl The remote URL from which the model archive can be downloaded.
 * @param approximateBytes An approximate hint for the download size.
 */
data class VoskModelSpec(
    val language: Language,
    val directoryName: String,
    val downloadUrl: String,
    val approximateBytes: Long,
) {
    companion object {
        /** The catalog's model for [language]. */
        @JvmStatic
        fun from(language: Language): VoskModelSpec = VoskModelCatalog.specFor(language)
    }
}
