/*
 * Immutable snapshot of the server config, its lists and the loading, saving and error flags.
 * Updates replace it with copy(), and each field defaults to null, empty or false.
 */
package app.settings3

data class ServerInfoUiState(
    val configJson: String? = null,
    val configProviders: List<*> = emptyList<Any>(),
    val commands: List<*> = emptyList<Any>(),
    val skills: List<*> = emptyList<Any>(),
    val isLoading: Boolean = false,
    val error: String? = null,
    val configEditDraft: String? = null,
    val isSaving: Boolean = false,
    val saveSuccess: Boolean = false,
    val configEditable: Boolean = false
)
