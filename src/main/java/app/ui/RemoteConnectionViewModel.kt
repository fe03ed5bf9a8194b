package app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.agent.status.RuntimeStatus
import app.runtime.AdbUpdateState
import app.runtime.DiscoveredService
import app.agent.status.Installing
import app.agent.status.Starting
import app.agent.status.Updating
import app.runtime.LocalRuntimeDiagnostics
import app.runtime.NetworkDiscovery
import app.runtime.PairedState
import com.dalvaro.andcode.R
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
    /** The wireless-debugging link of the runtime to this phone, when the app has one. */
    val adb: NetworkDiscovery? = null,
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
        // The debugging port Wireless debugging announces (after pairing, or on "Find device") is connected to once found.
        // Connecting lasts from a successful pairing until that port is connected to or the search ends.
        viewModelScope.launch {
            adbState.collect { found ->
                if (found is DiscoveredService) adb?.connect(found.port)
                if (found !is PairedState) lastOperationStateFlow.update { it.copy(isAdbConnecting = false) }
            }
        }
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

    /** Installs the full development tools; a failure is shown. */
    fun installFullDevelopmentTools() = runOrReportError(getString(R.string.runtime_tools_install_failed), installOperation)

    /** Reinstalls the runtime over the current one; a failure is shown. */
    fun reinstall() = runOrReportError(getString(R.string.runtime_reinstall_failed), removeOperation)

    /** Asks to confirm the delete, unless the runtime is busy installing, starting or updating. */
    fun requestDelete() {
        val status = lastOperationStateFlow.value.runtimeStatus
        if (status !is Installing && status !is Starting && status !is Updating) {
            lastOperationStateFlow.update { it.copy(showDeleteConfirmation = true) }
        }
    }

    fun dismissDelete() {
        lastOperationStateFlow.update { it.copy(showDeleteConfirmation = false) }
    }

    /**
     * Deletes the runtime. The delete finishes when the status turns NotInstalled
     * ([RuntimeStateUpdater]) or, failing that, after [clearDelayMillis] ([DelayedClearTask]).
     */
    fun delete() {
        lastOperationStateFlow.update { it.copy(isDeleting = true, showDeleteConfirmation = false, error = null) }
        val result = runCatching { action() }
        loadJob?.cancel()
        loadJob = null
        result.onSuccess {
            loadJob = viewModelScope.launch { DelayedClearTask(this@RemoteConnectionViewModel).run() }
        }.onFailure { error ->
            lastOperationStateFlow.update { it.copy(isDeleting = false, error = error.describe(getString(R.string.runtime_delete_failed))) }
        }
    }

    /** Looks for this phone's wireless-debugging service on the network. */
    fun findAdb() {
        adb?.startDiscovery()
    }

    /** Pairs adb with the pairing port and code Wireless debugging shows, then looks for the port to connect to. */
    fun pairAdb(port: Int, code: String) {
        val link = adb ?: return
        lastOperationStateFlow.update { it.copy(isAdbPairing = true, error = null) }
        viewModelScope.launch {
            val paired = link.pair(port, code)
            lastOperationStateFlow.update { it.copy(isAdbPairing = false, isAdbConnecting = paired.isSuccess) }
            paired.exceptionOrNull()?.let { error -> lastOperationStateFlow.update { it.copy(error = error.describe(getString(R.string.adb_pair_failed))) } }
            if (paired.isSuccess) {
                link.startDiscovery()
            }
        }
    }

    /** Drops the adb link; a pairing or connection still running is stopped first. */
    fun disconnectAdb() {
        onCancel?.invoke()
        val link = adb ?: return
        viewModelScope.launch {
            link.disconnect().exceptionOrNull()?.let { error -> lastOperationStateFlow.update { it.copy(error = error.describe(getString(R.string.adb_pair_failed))) } }
        }
    }
}
