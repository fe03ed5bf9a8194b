/*
 * Maps a numeric variant to one no-argument action on a bound receiver, so one class can serve as
 * many different UI callbacks. Each branch casts the receiver to the type it expects, then reads
 * or updates that object's state flow, and often launches work in its view model scope. Branches 0
 * to 5 handle runtime install, removal and the delete confirmation flow; 6 restarts network
 * service discovery; 7 to 11 send runtime intents or report install state; 12 to 17 drive the file
 * browser and terminal; the rest drive the code editor. Most branches return Unit, but 9 and 10
 * return a Boolean.
 */
package app.assistant.actions

import android.os.Build
import androidx.lifecycle.viewModelScope
import app.agent.status.RuntimeStatus
import app.agent.status.Installing
import app.agent.status.Starting
import app.agent.status.Updating
import app.chat.SequenceHandler
import app.runtime.ContextHolder
import app.runtime.DiscoveryError
import app.runtime.LocalRuntimeManager
import app.runtime.NetworkDiscovery
import app.runtime.NsdDiscoveryListener
import app.runtime.RuntimeUtils
import app.settings3.FileNodeMapper
import app.terminal.TerminalEmulator
import app.ui.CodeViewerViewModel
import app.ui.DelayedClearTask
import app.ui.DiscoveryRepository
import app.ui.FileBrowserViewModel
import app.ui.RemoteConnectionViewModel
import app.ui.SaveFileLambda
import app.ui.StatusKind
import app.ui.SyncWorkspaceTask
import java.io.File
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** No-argument function references into the view models and runtime helpers; [variant] selects the target. */
class LocalRuntimeActions(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    @JvmField val variant: Int
) : kotlin.jvm.internal.FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), () -> Any? {

    /**
     * The receiver cast in each branch must match the variant, or a ClassCastException is thrown.
     * Any variant above 19 reaches the editor's discard branch.
     */
    override fun invoke(): Any? {
        return when (variant) {
            0 -> {
                val viewModel = receiver as RemoteConnectionViewModel
                // Install (0) and remove (1) differ only in the string resource and the operation
                // they hand to runOrReportError.
                viewModel.runOrReportError(viewModel.getString(2131756001), viewModel.installOperation)
                Unit
            }
            1 -> {
                val viewModel = receiver as RemoteConnectionViewModel
                viewModel.runOrReportError(viewModel.getString(2131756000), viewModel.removeOperation)
                Unit
            }
            2 -> {
                val uiState = (receiver as RemoteConnectionViewModel).lastOperationStateFlow
                // The confirmation cannot open while Installing, Starting or Updating; any other
                // status, including null, passes these checks.
                val status = uiState.value.runtimeStatus
                // No confirmation while the runtime is busy
                if (status !is Installing && status !is Starting && status !is Updating) {
                    uiState.update { it.copy(showDeleteConfirmation = true) }
                }
                Unit
            }
            3 -> {
                (receiver as RemoteConnectionViewModel).lastOperationStateFlow.update { it.copy(showDeleteConfirmation = false) }
                Unit
            }
            4 -> {
                val viewModel = receiver as RemoteConnectionViewModel
                val uiState = viewModel.lastOperationStateFlow
                // The flags are set before the action runs, so the UI shows progress and drops any
                // stale error; the confirmation closes in the same update.
                uiState.update { it.copy(isDeleting = true, showDeleteConfirmation = false, error = null) }
                // runCatching keeps an exception from the action from reaching the caller; success
                // and failure are then handled as separate checks on the same result.
                val result = runCatching { viewModel.action() }
                if (result.isSuccess) {
                    viewModel.loadJob?.cancel(null)
                    // Any earlier loadJob is cancelled first, so only one DelayedClearTask is
                    // tracked; isDeleting stays true on this path.
                    viewModel.loadJob = viewModel.viewModelScope.launch { DelayedClearTask(viewModel).run() }
                }
                val error = result.exceptionOrNull()
                if (error != null) {
                    viewModel.loadJob?.cancel(null)
                    viewModel.loadJob = null
                    // On failure the job is dropped and isDeleting is cleared. A null or blank
                    // exception message falls back to a string resource, so the error shown is
                    // never blank.
                    uiState.update {
                        it.copy(
                            isDeleting = false,
                            error = error.message?.takeUnless { message -> message.isBlank() }
                                ?: viewModel.getString(2131755982)
                        )
                    }
                }
                Unit
            }
            5 -> {
                val viewModel = receiver as RemoteConnectionViewModel
                // onCancel is optional; deleteCompleted is set whether or not it exists.
                viewModel.onCancel?.invoke()
                viewModel.lastOperationStateFlow.update { it.copy(deleteCompleted = true) }
                Unit
            }
            6 -> {
                val discovery = receiver as NetworkDiscovery
                // Below API level 30, discovery is not attempted and the state flow carries an
                // error instead.
                if (Build.VERSION.SDK_INT < 30) {
                    discovery.stateFlow.value = DiscoveryError(discovery.client.sdkTooOldMessage())
                } else {
                    // Any previous listener is stopped and forgotten before a new one registers,
                    // so repeated calls do not stack listeners; errors from stopping are ignored.
                    val previousListener = discovery.discoveryListener
                    if (previousListener != null) {
                        runCatching { discovery.nsdManager()?.stopServiceDiscovery(previousListener) }
                        discovery.discoveryListener = null
                    }
                    val manager = discovery.nsdManager()
                    if (manager == null) {
                        discovery.stateFlow.value = DiscoveryError(discovery.client.nsdUnavailableMessage())
                    } else {
                        val listener = NsdDiscoveryListener(discovery)
                        discovery.discoveryListener = listener
                        val error = runCatching {
                            manager.discoverServices("_adb-tls-connect._tcp", 1, listener)
                        }.exceptionOrNull()
                        if (error != null) {
                            discovery.stateFlow.value = DiscoveryError(
                                error.message?.takeUnless { it.isBlank() } ?: discovery.client.discoveryFailedMessage()
                            )
                            // The reference is cleared after a failed start, so the next call does
                            // not try to stop a listener that never registered.
                            discovery.discoveryListener = null
                        }
                    }
                }
                Unit
            }
            7 -> {
                // Variants 7, 8 and 11 differ only in the action string sent with the receiver's
                // context.
                RuntimeUtils.startRuntimeWithDefaults((receiver as ContextHolder).context, "com.example.andcode.local.REINSTALL")
                Unit
            }
            8 -> {
                RuntimeUtils.startRuntimeWithDefaults(
                    (receiver as ContextHolder).context,
                    "com.example.andcode.local.INSTALL_FULL_DEVELOPMENT_TOOLS"
                )
                Unit
            }
            9 -> {
                val runtimeManager = receiver as LocalRuntimeManager
                // Returns true only when metadata loads and the rootfs directory exists under the
                // runtime dir; a leftover folder without metadata reads as false.
                runtimeManager.loadMetadata() != null && File(runtimeManager.dir, "environment/rootfs").isDirectory
            }
            10 -> {
                val metadata = (receiver as LocalRuntimeManager).loadMetadata()
                // Missing metadata counts as not having full development tools.
                metadata != null && metadata.hasFullDevelopmentTools()
            }
            11 -> {
                RuntimeUtils.startRuntimeWithDefaults((receiver as ContextHolder).context, "com.example.andcode.local.DELETE")
                Unit
            }
            12 -> {
                val viewModel = receiver as FileBrowserViewModel
                viewModel.openDirectory(viewModel.uiState.value.currentPath)
                viewModel.refresh()
                Unit
            }
            13 -> {
                val viewModel = receiver as FileBrowserViewModel
                val path = viewModel.uiState.value.currentPath
                val normalized = FileNodeMapper.normalizePath(path)
                // Example: "/workspace/src" normalizes unchanged, the text before its last slash
                // is "/workspace", and that normalized value becomes the parent. If the normalized
                // path has no slash, substringBeforeLast returns the whole path.
                var parent = "/"
                if (normalized != "/") {
                    parent = FileNodeMapper.normalizePath(normalized.substringBeforeLast('/', normalized))
                }
                // When the computed parent equals the current path, no navigation happens.
                if (parent != path) {
                    viewModel.openDirectory(parent)
                }
                Unit
            }
            14 -> {
                (receiver as FileBrowserViewModel).refresh()
                Unit
            }
            15 -> {
                val terminal = receiver as DiscoveryRepository
                // The session is read under sessionLock, but the write happens outside the lock,
                // and only while the status is RUNNING.
                val current = synchronized(terminal.sessionLock) { terminal.session }
                val session = if (terminal.terminalState.value.status == StatusKind.RUNNING) current else null
                if (session != null) {
                    val terminalState = terminal.terminalState
                    // Typed input "ls" is written as ls followed by a carriage return, and then
                    // the input field is cleared.
                    session.write(terminalState.value.currentInput + "\r")
                    terminalState.update { it.copy(currentInput = "") }
                }
                Unit
            }
            16 -> {
                val terminal = receiver as DiscoveryRepository
                val status = terminal.terminalState.value.status
                if (status == StatusKind.EXITED || status == StatusKind.FAILED) {
                    // Only an exited or failed session restarts; a SequenceHandler carrying a line
                    // break goes through sendInput before restartSession.
                    terminal.sendInput(SequenceHandler("\r\n", 5))
                    terminal.restartSession()
                }
                Unit
            }
            // sendInput is given a lambda that casts its argument to TerminalEmulator and resets
            // it.
            17 -> {
                (receiver as DiscoveryRepository).sendInput { (it as TerminalEmulator).reset() }
                Unit
            }
            18 -> {
                val viewModel = receiver as CodeViewerViewModel
                val file = viewModel.workspaceFile
                if (file != null) {
                    val stateFlow = viewModel.stateFlow
                    val value = stateFlow.value
                    // Editing starts only when it is allowed and not already editing or preparing.
                    // isPreparingEdit is set before the launch, so a second tap is ignored.
                    if (value.canEdit && !value.isEditing && !value.isPreparingEdit) {
                        stateFlow.update { it.copy(isPreparingEdit = true) }
                        viewModel.viewModelScope.launch { SaveFileLambda(viewModel, file).run() }
                    }
                }
                Unit
            }
            19 -> {
                val viewModel = receiver as CodeViewerViewModel
                val file = viewModel.workspaceFile
                if (file != null) {
                    val stateFlow = viewModel.stateFlow
                    val value = stateFlow.value
                    // The snapshot taken before isSaving is set is what SyncWorkspaceTask
                    // receives, so it does not include edits made after this point.
                    if (value.hasChanges() && !value.isSaving) {
                        stateFlow.update { it.copy(isSaving = true) }
                        viewModel.viewModelScope.launch { SyncWorkspaceTask(viewModel, file, value).run() }
                    }
                }
                Unit
            }
            else -> {
                (receiver as CodeViewerViewModel).stateFlow.update {
                    // Discarding is refused while a save runs; otherwise editing ends and both
                    // text copies are cleared.
                    if (!it.isSaving) it.copy(isEditing = false, originalText = "", editedText = "") else it
                }
                Unit
            }
        }
    }
}
