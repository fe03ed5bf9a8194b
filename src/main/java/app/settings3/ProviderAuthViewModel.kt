/*
 * Drives a provider sign-in dialog whose whole state sits in one nullable StateFlow, where null
 * means the dialog is closed. Choosing a method or submitting starts at most one coroutine, kept
 * in authJob. That coroutine either saves an API key, or starts an OAuth authorization and then
 * polls until it completes. Success clears the state and calls onAuthorized. A failure or timeout
 * keeps the dialog open, with pollFailed set and an optional message. Cancelling, or clearing the
 * view model while an authorization is pending, asks the provider to drop it outside the normal
 * scope.
 */
package app.settings3

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.runtime.CodexProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ProviderAuthViewModel(
    internal val api: CodexProvider,
    private val onAuthorized: () -> Unit
) : ViewModel() {

    /**
     * Null means no dialog. Each write replaces the whole state through copy, so fields not named
     * in a copy keep their previous values.
     */
    internal val mutableState = MutableStateFlow<ProviderAuthDialogState?>(null)
    /**
     * Holds the one running load or sign-in coroutine. startPolling and open refuse to launch
     * another while it is active.
     */
    private var authJob: Job? = null
    val uiState: StateFlow<ProviderAuthDialogState?> = mutableState.asStateFlow()

    fun selectMethod(index: Int) {
        val current = mutableState.value ?: return
        // An index outside the method list leaves the state untouched.
        val method = current.methods.getOrNull(index) ?: return
        mutableState.value = current.copy(
            selectedMethodIndex = index,
            textInputs = emptyMap(),
            apiKeyInput = "",
            pendingAuthorization = null,
            isAuthorizing = false,
            pollFailed = false,
            authError = null
        )
        // OAuth methods with no prompts need no input, so authorization starts at once. API-key
        // and prompted methods wait for submit.
        if (method.type == "oauth" && method.prompts.isEmpty()) {
            startPolling()
        }
    }

    fun startPolling() {
        val current = mutableState.value ?: return
        val index = current.selectedMethodIndex ?: return
        val method = current.selectedMethod ?: return
        // Blocks a double submission, such as a second tap while the first request is still in
        // flight.
        if (current.isAuthorizing || authJob?.isActive == true) return
        authJob = viewModelScope.launch {
            when (method.type) {
                "api" -> saveApiKey(current)
                "oauth" -> authorizeAndAwaitOAuth(current, index)
            }
        }
    }

    fun updateInput(value: String) {
        mutableState.update { state ->
            state?.copy(
                apiKeyInput = value,
                authError = null,
                pollFailed = false
            )
        }
    }

    fun cancelAuthorization() {
        authJob?.cancel()
        authJob = null
        mutableState.value = null
        // Passing NonCancellable detaches this launch from the scope's job, so the clearing still
        // runs if the view model is cleared right after.
        viewModelScope.launch(NonCancellable) {
            runCatching { api.clearProviderAuthorization() }
        }
    }

    override fun onCleared() {
        if (mutableState.value?.pendingAuthorization != null) {
            // viewModelScope is already cancelled by the time onCleared runs, so a fresh scope is
            // needed to reach the provider.
            CoroutineScope(Dispatchers.IO + NonCancellable).launch {
                runCatching { api.clearProviderAuthorization() }
            }
        }
    }

    private fun setError(message: String?) {
        authJob = null
        // A blank message is stored as null. pollFailed is set for both API-key and OAuth
        // failures.
        mutableState.update { state ->
            state?.copy(
                isAuthorizing = false,
                authError = message?.takeIf { it.isNotBlank() },
                pollFailed = true
            )
        }
    }

    private suspend fun saveApiKey(current: ProviderAuthDialogState) {
        val key = current.apiKeyInput.trim()
        // An empty or whitespace-only key does nothing and leaves isAuthorizing false.
        if (key.isEmpty()) return
        mutableState.value = current.copy(
            isAuthorizing = true,
            authError = null,
            pollFailed = false
        )
        runCatching {
            api.setProviderApiKey(current.providerID, key, current.textInputs)
        }.onSuccess { saved ->
            if (saved) {
                authJob = null
                mutableState.value = null
                onAuthorized()
            } else setError(null)
        }.onFailure { setError(it.message) }
    }

    private suspend fun authorizeAndAwaitOAuth(current: ProviderAuthDialogState, methodIndex: Int) {
        mutableState.value = current.copy(
            isAuthorizing = true,
            pollFailed = false,
            authError = null
        )
        runCatching { api.authorizeProvider(current.providerID, methodIndex, current.textInputs) }
            .onSuccess { authorization ->
                mutableState.value = current.copy(
                    isAuthorizing = true,
                    pollFailed = false,
                    authError = null,
                    pendingAuthorization = authorization
                )
            }
            .onFailure { error ->
                setError(error.message)
                // onFailure is inline, so this return leaves authorizeAndAwaitOAuth itself and
                // polling never starts.
                return
            }

        // Poll once a second for up to six minutes.
        val deadline = System.currentTimeMillis() + 360_000
        // Each pass also waits for the network call, so fewer than 360 checks may fit before the
        // deadline.
        while (System.currentTimeMillis() < deadline) {
            val completed = runCatching { api.completeProviderOAuth(current.providerID, methodIndex, null) }
                .getOrElse { error ->
                    setError(error.message)
                    return
                }
            if (completed) {
                authJob = null
                mutableState.value = null
                onAuthorized()
                return
            }
            delay(1000)
        }
        // On timeout the pending authorization is cleared, ignoring any error, and the dialog then
        // shows a failure with no message.
        runCatching { api.clearProviderAuthorization() }
        setError(null)
    }

    /** Opens the sign-in dialog of Codex's provider with its methods ([loadProviders]). */
    fun open() {
        if (authJob?.isActive == true) return
        authJob = viewModelScope.launch {
            loadProviders()
            // authJob is reset only after loadProviders returns, so any open call made meanwhile
            // is ignored.
            authJob = null
        }
    }

    fun updateApiKey(value: String) = updateInput(value)

    fun submit() = startPolling()

    fun dismiss() = cancelAuthorization()
}
