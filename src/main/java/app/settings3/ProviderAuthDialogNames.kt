/*
 * Maps another set of names onto ProviderAuthDialogState, so code written against those names
 * reads and copies the same fields. Each getter returns its field as it is.
 */
package app.settings3

import com.dalvaro.andcode.core.api.ProviderAuthAuthorization
import com.dalvaro.andcode.core.api.ProviderAuthMethod

// The sign-in dialog's fields under the names the Codex sign-in view model uses.

val ProviderAuthDialogState.providerID: String get() = providerId
val ProviderAuthDialogState.selectedMethodIndex: Int? get() = methodIndex
/**
 * This delegates to getSelectedMethod on every read instead of returning a stored field.
 */
val ProviderAuthDialogState.selectedMethod: ProviderAuthMethod? get() = getSelectedMethod()
val ProviderAuthDialogState.textInputs: Map<String, String> get() = inputs
val ProviderAuthDialogState.apiKeyInput: String get() = apiKey
val ProviderAuthDialogState.pendingAuthorization: ProviderAuthAuthorization? get() = authorization
val ProviderAuthDialogState.isAuthorizing: Boolean get() = isSubmitting
/**
 * pollFailed reads the same failed flag that saveApiKeyJob sets to false when it starts.
 */
val ProviderAuthDialogState.pollFailed: Boolean get() = failed
val ProviderAuthDialogState.authError: String? get() = error

/**
 * Each renamed parameter defaults to the current value and is forwarded to the data class copy.
 * providerId is not a parameter, so the copy always keeps the same provider. A call with no
 * arguments resolves to the member copy, and calls using these names pick this overload.
 */
fun ProviderAuthDialogState.copy(
    selectedMethodIndex: Int? = methodIndex,
    textInputs: Map<String, String> = inputs,
    apiKeyInput: String = apiKey,
    pendingAuthorization: ProviderAuthAuthorization? = authorization,
    isAuthorizing: Boolean = isSubmitting,
    pollFailed: Boolean = failed,
    authError: String? = error,
): ProviderAuthDialogState = copy(
    methodIndex = selectedMethodIndex,
    inputs = textInputs,
    apiKey = apiKeyInput,
    authorization = pendingAuthorization,
    isSubmitting = isAuthorizing,
    failed = pollFailed,
    error = authError,
)
