package app.install

/** The offline speech models the app can download, one small model per [Language]. */
object VoskModelCatalog {
    /** Where the model archives are served from. */
    const val BASE_URL = "https://alphacephei.com/vosk/models/"

    val all: List<VoskModelSpec> = listOf(
        VoskModelSpec(Language.ENGLISH, "vosk-model-small-en-us-0.15", BASE_URL + "vosk-model-small-en-us-0.15.zip", 41_205_931L),
        VoskModelSpec(Language.JAPANESE, "vosk-model-small-ja-0.22", BASE_URL + "vosk-model-small-ja-0.22.zip", 50_178_389L),
    )

    fun specFor(language: Language): VoskModelSpec = all.first { it.language == language }
}
