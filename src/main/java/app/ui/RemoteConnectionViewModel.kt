package app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.agent.status.RuntimeStatus
import app.runtime.AdbUpdateState
import app.runtime.LocalRuntimeDiagnostics
import app.runtime.UpdateEvent
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The on-device runtime's management screen: status, diagnostics, install, delete and the
 * wireless-ADB connection. The runtime's operations come in as functions, so this class only
 * orders them and keeps [lastOperationStateFlow] in step with the runtime's own flows.
 */
class RemoteConnectionViewModel(
    application: Application,
    runtimeStatus: StateFlow<RuntimeStatus>,
    updateEvents: Flow<UpdateEvent>,
    adbState: StateFlow<AdbUpdateState>,
    /** Collects a fresh diagnostics snapshot. */
    val diagnosticsLoader: suspend () -> LocalRuntimeDiagnostics,
    val isRuntimeEnvironmentInstalled: () -> Boolean,
    val isFullDevelopmentToolsInstalled: () -> Boolean,
    /** Installs the full development tools into the runtime. */
    val installOperation: () -> Unit,
    /** Reinstalls the runtime over the current one. */
    val removeOperation: () -> Unit,
    /** Deletes the runtime, once the user confirmed it. */
    val action: () -> Unit,
    /** Stops a running ADB pairing or connection attempt. */
    val onCancel: (() -> Unit)?,
    /** How long a delete may take before its progress is cleared and reported finished. */
    val clearDelayMillis: Long = 30_000L,
) : AndroidViewModel(application) {

    @JvmField
    val lastOperationStateFlow = MutableStateFlow(
        RuntimeManagementUiState(
            diagnostics = null,
            runtimeStatus = runtimeStatus.value,
            lastOperation = null,
            isLoading = true,
            isDeleting = false,
            runtimeEnvironmentInstalled = false,
            fullDevelopmentToolsInstalled = false,
            showDeleteConfirmation = false,
            deleteCompleted = false,
            error = null,
            adbState = adbState.value,
            showAdbPairDialog = false,
            isAdbPairing = false,
            isAdbConnecting = false,
        )
    )

    /** The delete in progress, or the delay that reports it finished. */
    var loadJob: Job? = null

    init {
        viewModelScope.launch { runtimeStatus.collect(RuntimeStateUpdater(this@RemoteConnectionViewModel, 0)) }
        viewModelScope.launch { updateEvents.collect(RuntimeStateUpdater(this@RemoteConnectionViewModel, 1)) }
        viewModelScope.launch { adbState.collect(RuntimeStateUpdater(this@RemoteConnectionViewModel, 2)) }
        viewModelScope.launch { RunAndUpdateState(this@RemoteConnectionViewModel).run() }
    }

    fun getString(id: Int): String = getApplication<Application>().getString(id)

    /** Runs [operation]; a failure is shown, with [failureMessage] when it has no message. */
    fun runOrReportError(failureMessage: String, operation: () -> Unit) {
        runCatching(operation).onFailure { error ->
            lastOperationStateFlow.update { it.copy(error = error.describe(failureMessage)) }
        }
    }

    /** Loads the diagnostics again. */
    fun reload() {
        lastOperationStateFlow.update { it.copy(isLoading = true) }
        viewModelScope.launch { RunAndUpdateState(this@RemoteConnectionViewModel).run() }
    }
}
