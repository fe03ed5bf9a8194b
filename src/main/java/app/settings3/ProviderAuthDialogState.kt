package app.settings3

import com.dalvaro.andcode.core.api.ProviderAuthAuthorization
import com.dalvaro.andcode.core.api.ProviderAuthMethod
import com.dalvaro.andcode.core.api.ProviderAuthPrompt

/**
 * State for the provider authentication dialog.
 *
 * @param providerId Provider identifier.
 * @param providerName Display name of the provider.
 * @param methods Available authorization methods.
 * @param methodIndex Currently selected authorization method.
 * @param inputs Collected prompt values.
 * @param apiKey API key input.
 * @param authorization Current authorization, if any.
 * @param isSubmitting Whether an auth operation is running.
 * @param failed Whether the dialog is in a failed state.
 * @param error Error message, if any.
 */
data class ProviderAuthDialogState(
    val providerId: String,
    val providerName: String,
    val methods: List<ProviderAuthMethod>,
    val methodIndex: Int? = null,
    val inputs: Map<String, String> = emptyMap(),
    val apiKey: String = "",
    val authorization: ProviderAuthAuthorization? = null,
    val isSubmitting: Boolean = false,
    val failed: Boolean = false,
    val error: String? = null,
) {
    /** Returns the prompts of the selected method that are visible for the current inputs. */
    fun getVisiblePrompts(): List<ProviderAuthPrompt> {
        // With no selected method this is empty; prompts are filtered against the current inputs,
        // so changing an input can change the result.
        return getSelectedMethod()?.prompts.orEmpty().filter { it.isVisible(inputs) }
    }

    /** Returns true when every visible text or select prompt has non-blank input. */
    fun hasAllRequiredInputs(): Boolean {
        // Only text and select prompts must be non-blank; other types always pass, and no visible
        // prompts means true.
        return getVisiblePrompts().all { prompt ->
            when (prompt.type) {
                "text", "select" -> inputs[prompt.key]?.isNotBlank() == true
                else -> true
            }
        }
    }

    /** Returns the currently selected authorization method, if any. */
    fun getSelectedMethod(): ProviderAuthMethod? {
        // This is null when nothing is selected or the index is out of range, rather than
        // throwing.
        return methodIndex?.let(methods::getOrNull)
    }
}
