package app.settings3

/**
 * The add/edit dialog of a custom OpenAI-compatible provider. [models] is the comma-separated
 * model id text; [isEditing] marks an existing provider; [isFetching] runs while the model list is
 * read from [baseUrl].
 */
data class CustomProviderDialogState(
    val providerId: String = "",
    val displayName: String = "",
    val baseUrl: String = "",
    val models: String = "",
    val apiKey: String = "",
    val isEditing: Boolean = false,
    val isConnected: Boolean = false,
    val isSubmitting: Boolean = false,
    val isFetching: Boolean = false,
    val error: String? = null,
    val fetchError: String? = null,
    val fetchedModelCount: Int? = null,
) {
    val saving: Boolean get() = isSubmitting
    val errorMessage: String? get() = error

    /** The model ids in [models], trimmed, without blanks or repeats. */
    val modelIds: List<String> get() = models.split(',', '\n').map { it.trim() }.filter { it.isNotEmpty() }.distinct()
}
