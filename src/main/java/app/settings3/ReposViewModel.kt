/*
 * Holds the agent screen's UI state and turns user actions into suspend callbacks launched in
 * viewModelScope. The state starts from the current runtime status and last operation, and the
 * jobs launched in init keep it in step. The isCheckingUpdate flag guards the account load so that
 * overlapping checks are not started. Failed operations write to either error or updateError, and
 * fall back to a string from titleFor when the exception has no message.
 */
package app.settings3

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.agent.status.RuntimeStatus
import app.runtime.UpdateEvent
import app.runtime.UpdateCheckState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import com.dalvaro.andcode.R

class ReposViewModel(
    runtimeState: StateFlow<RuntimeStatus>,
    lastOperationState: StateFlow<UpdateEvent?>,
    internal val onRuntimeChange: suspend () -> UpdateCheckState?,
    internal val onOperationChange: suspend () -> String?,
    internal val onRetry: () -> Long,
    internal val onRefresh: suspend () -> Any?,
    internal val onLoad: suspend () -> Any?,
    internal val onSync: suspend () -> Any?,
    internal val onCancel: suspend () -> Any?,
    internal val onClear: suspend () -> Any?,
    private val titleFor: (Int) -> String,
) : ViewModel() {
    /**
     * Seeded once from the two flows' current values; later changes arrive through the jobs
     * launched in init.
     */
    internal val uiState = MutableStateFlow(
        AgentUiState(
            status = runtimeState.value,
            lastOperation = lastOperationState.value
        )
    )
    val uiStateFlow = uiState.asStateFlow()

    /** The same state, under the name the Java collectors read. */
    @JvmField
    val state: MutableStateFlow<AgentUiState> = uiState

    /**
     * Each job is built with this view model. loadAccount runs synchronously between the launches,
     * so isCheckingUpdate is already set before its own coroutine starts.
     */
    init {
        viewModelScope.launch(block = RefreshIntervalLoader(this@ReposViewModel))
        loadAccount()
        viewModelScope.launch(block = FlowCollectJob(runtimeState, this@ReposViewModel))
        viewModelScope.launch(block = ProviderStateSync(lastOperationState, this@ReposViewModel))
    }

    fun loadAccount() {
        // Returning while a check is still marked running keeps to one AccountLoader per check.
        if (uiState.value.isCheckingUpdate) {
            return
        }
        uiState.update {
            it.copy(
                isCheckingUpdate = true,
                updateError = null
            )
        }
        viewModelScope.launch(block = AccountLoader(this@ReposViewModel))
    }

    /**
     * Runs block synchronously, and any throwable becomes the screen error; for example, an
     * exception with a blank message falls back to titleFor(fallbackId).
     */
    fun runCatchingInto(fallbackId: Int, block: () -> Unit) {
        runCatching {
            block()
        }.onFailure { e ->
            uiState.update {
                it.copy(
                    error = errorMessageOf(e, fallbackId)
                )
            }
        }
    }

    fun errorMessageOf(e: Throwable, fallbackId: Int): String =
        e.message?.takeIf(String::isNotBlank) ?: titleFor(fallbackId)

    /** A settled status after an operation: the update check runs again. */
    fun markLoading() = uiState.update { it.copy(isCheckingUpdate = true, updateError = null) }

    fun requestUpdate() = uiState.update { it.copy(showUpdateConfirmation = true) }

    fun requestRollback() = uiState.update { it.copy(showRollbackConfirmation = true) }

    fun dismissConfirmation() = uiState.update { it.copy(showUpdateConfirmation = false, showRollbackConfirmation = false) }

    fun clearError() = uiState.update { it.copy(error = null, updateError = null) }

    /** Installs the release the last check found; a failure is shown as the update error. */
    fun confirmUpdate() {
        dismissConfirmation()
        // Only this operation reports into updateError; the others use error.
        runOperation(R.string.opencode_agent_update_failed, updateFailure = true, onCancel)
    }

    /** Puts the OpenCode kept by the last update back. */
    fun confirmRollback() {
        dismissConfirmation()
        runOperation(R.string.opencode_agent_rollback_failed, updateFailure = false, onClear)
    }

    fun start() = runOperation(R.string.opencode_agent_start_failed, updateFailure = false, onRefresh)

    fun stop() = runOperation(R.string.opencode_agent_stop_failed, updateFailure = false, onLoad)

    fun restart() = runOperation(R.string.opencode_agent_start_failed, updateFailure = false, onSync)

    /** Runs [operation]; a thrown error or a failed [Result] becomes the screen's error. */
    private fun runOperation(fallbackId: Int, updateFailure: Boolean, operation: suspend () -> Any?) {
        viewModelScope.launch {
            // A thrown exception is the failure, and a returned Result contributes its exception.
            // Any other return value, including null or a successful Result, counts as success.
            val failure = runCatching { operation() }.fold({ (it as? Result<*>)?.exceptionOrNull() }, { it })
            if (failure != null) {
                val message = errorMessageOf(failure, fallbackId)
                uiState.update { if (updateFailure) it.copy(updateError = message) else it.copy(error = message) }
            }
        }
    }
}
