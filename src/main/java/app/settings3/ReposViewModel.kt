package app.settings3

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.agent.status.RuntimeStatus
import app.runtime.UpdateEvent
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ReposViewModel(
    runtimeState: StateFlow<RuntimeStatus>,
    lastOperationState: StateFlow<UpdateEvent>,
    private val onRuntimeChange: (RuntimeStatus?) -> Unit,
    private val onOperationChange: (UpdateEvent?) -> Unit,
    private val onRetry: () -> Unit,
    private val onRefresh: () -> Unit,
    private val onLoad: () -> Unit,
    private val onSync: () -> Unit,
    private val onCancel: () -> Unit,
    private val onClear: () -> Unit,
    private val titleFor: (Int) -> String,
) : ViewModel() {
    /**
     * Seeded from the flows' current values, so the first state already has data before the
     * collectors start.
     */
    private val uiState = MutableStateFlow(
        AgentUiState(
            status = runtimeState.value,
            lastOperation = lastOperationState.value
        )
    )
    val uiStateFlow = uiState.asStateFlow()

    init {
        viewModelScope.launch(block = RefreshIntervalLoader(this@ReposViewModel))
        loadAccount()
        viewModelScope.launch(block = FlowCollectJob(runtimeState, this@ReposViewModel))
        viewModelScope.launch(block = ProviderStateSync(lastOperationState, this@ReposViewModel))
    }

    fun loadAccount() {
        // Prevents overlapping account loads. The flag is set before launching, so a repeat call
        // during a load returns here.
        if (uiState.value.isCheckingUpdate) {
            return
        }
        uiState.update {
            it.copy(
                isCheckingUpdate = true,
                statusMessage = null
            )
        }
        viewModelScope.launch(block = AccountLoader(this@ReposViewModel))
    }

    /**
     * Any exception thrown by block, cancellation included, is stored as the UI error instead of
     * propagating. Other state fields are kept.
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

    /**
     * A null or blank message falls back to titleFor(fallbackId).
     */
    fun errorMessageOf(e: Throwable, fallbackId: Int): String =
        e.message?.takeIf(String::isNotBlank) ?: titleFor(fallbackId)
}
