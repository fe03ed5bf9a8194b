/*
 * Backs the workspace screens by merging connection profiles, the selected connection, terminal
 * status, local runtime state and this view model's own folder and picker state into one uiState
 * stream, and by routing user actions to the connection store, the settings and the optional
 * Claude Code runtime. Local changes flow back through MutableStateFlows: refreshCounter is bumped
 * after the pinned and folder lists are written, folderSelection tracks deletes in progress and
 * failures, and folderBrowser holds the folder picker. Starting a sign-in, sending its code and
 * cancelling it all lock the login session, so those three never overlap. Claude Code actions do
 * nothing when openCodeRuntime is null.
 */
package app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalvaro.andcode.core.api.OpenCodeHealth
import com.dalvaro.andcode.core.api.ProtocolDetectingOpenCodeApi
import com.dalvaro.andcode.data.connection.ConnectionProfile
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer
import java.io.File
import app.agent.status.ConnectionManager
import app.agent.status.RuntimeStatus
import app.session4.ProviderStatusManager
import app.runtime.BrowserLoginPending
import app.runtime.AwaitingBrowserInfo
import app.runtime.ClaudeAuthLogout
import app.runtime.LoggedOut
import app.runtime.ClaudeCodeUiState
import app.runtime.ContextHolder
import app.runtime.DeviceItem
import app.runtime.InputSent
import app.runtime.InstallJob
import app.runtime.LocalRuntimeManager
import app.runtime.LoginStarting
import app.runtime.ProcessOutputCollector
import app.runtime.ProotSupport
import app.runtime.RunFailed
import app.runtime.RuntimeManager
import serialization.connection.AgentConfig
import kotlinx.serialization.json.Json
import com.dalvaro.andcode.core.storage.DeviceStorage
import app.settings3.FileNodeMapper
import app.settings3.UiStateBuilder

class WorkspaceViewModel(
    private val connectionManager: ConnectionManager,
    private val terminalSession: ProviderStatusManager,
    private val localRuntime: LocalRuntimeManager,
    private val repository: ContextHolder,
    private val settings: AgentConfig,
    private val workspaceRoot: File,
    private val invalidFormMessage: String,
    private val openCodeRuntime: RuntimeManager? = null,
) : ViewModel() {

    /**
     * Called anew on each use, so mounts that appear after storage access changes are seen.
     */
    private val mountsProvider: () -> DeviceStorage.Mounts = DeviceStorage::mounts

    /**
     * The rootfs sits beside workspaceRoot's parent. For workspaceRoot /d/app/workspace, it is
     * /d/app/environment/rootfs.
     */
    val rootfs = OpenCodeFileService(workspaceRoot, File(workspaceRoot.absoluteFile.parentFile, "environment/rootfs"), mountsProvider)

    /**
     * Its value carries no meaning. Each increment makes the combine below emit again, which
     * rebuilds uiState after settings are written.
     */
    private val refreshCounter = MutableStateFlow(0)

    /**
     * Paths being deleted and paths whose delete failed. SelectFolderJob clears the first and
     * fills the second.
     */
    val folderSelection = MutableStateFlow(FolderState())
    /**
     * dismissFolderPicker resets this to its default value. resetBrowser replaces it with a
     * visible picker.
     */
    val folderBrowser = MutableStateFlow(FolderPickerState())

    /**
     * Without a runtime, a constant default flow keeps combine supplied, so uiState still emits.
     */
    private val claudeState = openCodeRuntime?.uiState ?: MutableStateFlow(ClaudeCodeUiState())

    /**
     * The typed combine overloads take at most five flows, so the four local flows are nested and
     * merged into one WorkspaceLocalState first.
     */
    val uiState: StateFlow<WorkspaceUiState> = combine(
        connectionManager.profiles,
        connectionManager.selection,
        terminalSession.status,
        localRuntime.state,
        combine(refreshCounter, claudeState, folderSelection, folderBrowser, ::WorkspaceLocalState),
        { sessions, selected, runtime, status, local -> UiStateBuilder().buildWorkspaceState(this, sessions, selected, runtime, status, local) },
    ).stateIn(
        viewModelScope,
        SharingStarted.Eagerly,
        WorkspaceUiState(
            emptyList(),
            emptyList(),
            emptyList(),
            null,
            emptyList(),
            RuntimeStatus.Unknown,
            false,
            null,
            ClaudeCodeUiState(),
            FolderState(),
            FolderPickerState(),
        ),
    )

    init {
        // Runs FileLoader once in viewModelScope as soon as the view model is built.
        viewModelScope.launch(block = FileLoader(this))
    }

    fun pinFolder(serverPath: String) {
        // A pinned path is dropped from the plain folder list. unpinFolder moves it back.
        val currentFolders = settings.folders().filterNot { it == serverPath }
        settings.saveFolders(currentFolders)
        val pinnedList = settings.pinned().toMutableList()
        // Pinning the same path twice still leaves a single entry, and nothing is saved the second
        // time.
        if (pinnedList.none { it == serverPath }) {
            pinnedList.add(serverPath)
            settings.savePinned(pinnedList)
        }
        // Atomic increment that retries on contention, so concurrent bumps are not lost.
        while (true) {
            val current = refreshCounter.value
            if (refreshCounter.compareAndSet(current, current + 1)) break
        }
    }

    fun startLogin() {
        val runtime = openCodeRuntime ?: return
        val session = runtime.service.environment.loginSession
        // Locking the session keeps its process, output and state consistent against sendInput and
        // cancelClaudeSignIn.
        synchronized(session) {
            val currentState = session.state.value
            // A login that is starting or waiting for the browser is left running.
            if (currentState is LoginStarting || currentState is AwaitingBrowserInfo) return
            session.stop()
            // The output buffer is cleared so this run's output does not mix with the last one's.
            session.output.setLength(0)
            session.state.value = LoginStarting
            val installed = session.installedRuntime()
            if (installed == null) {
                // With nothing installed, the state is set to RunFailed with empty output and no
                // process is started.
                session.state.value = RunFailed(session.texts.notInstalledMessage(), "")
                return
            }
            ProotSupport.prepare(installed.loaderPath)
            val started = try {
                val workspace = File(session.home, "workspace")
                workspace.mkdirs()
                // Builds the "auth login" command, with the workspace folder and /root handed to
                // FileNodeMapper.
                val command = FileNodeMapper.buildCommand(installed, workspace, "/root", listOf("auth", "login"), true)
                val builder = ProcessBuilder(command).directory(session.home).redirectErrorStream(true)
                // The inherited environment is emptied, so the process sees only the variables
                // from buildEnvironment.
                builder.environment().clear()
                val environment = builder.environment()
                val tempDir = File(session.home, "proot-tmp")
                tempDir.mkdirs()
                environment.putAll(FileNodeMapper.buildEnvironment(installed, tempDir, session.shellPath()))
                // Any throwable from mkdirs or start is captured as a Result, so a failure ends as
                // RunFailed rather than escaping.
                Result.success(builder.start())
            } catch (e: Throwable) {
                Result.failure(e)
            }
            val error = started.exceptionOrNull()
            if (error == null) {
                val process = started.getOrThrow()
                session.process = process
                // The process output is read in the session's scope, and the job is kept so it can
                // be cancelled later.
                session.readerJob = session.scope.launch(block = ProcessOutputCollector(process, session))
            } else {
                // A string resource is the fallback when the exception has no message.
                val message = error.message ?: session.texts.context.getString(2131755353)
                session.state.value = RunFailed(message, "")
            }
        }
    }

    fun navigateTo(path: String) {
        val normalizedPath = FileNodeMapper.normalizePath(path)
        while (true) {
            val current = folderBrowser.value
            // The path and the loading flag are set before the loader starts, so the picker shows
            // the new folder as loading at once.
            val updated = current.copy(
                path = normalizedPath,
                isLoading = true,
            )
            if (folderBrowser.compareAndSet(current, updated)) break
        }
        viewModelScope.launch { FileListLoader(this@WorkspaceViewModel, normalizedPath).run() }
    }

    fun setAutoRefresh(notRunning: Boolean) {
        val runtime = openCodeRuntime ?: return
        val job = runtime.installJob
        // While an install job (or an update, which shares the field) is active, further calls are
        // ignored.
        if (job == null || !job.isActive) {
            runtime.installJob = runtime.scope.launch(Dispatchers.IO, block = InstallJob(runtime, notRunning))
        }
    }

    fun resetBrowser() {
        val mounts = mountsProvider()
        // Storage counts as available when either mount is present. It is false only when both are
        // null.
        val hasExternalStorage = !(mounts.primary == null && mounts.secondary == null)
        // A missing storage directory opens the picker in its unavailable state and loads no
        // listing.
        if (!rootfs.storageDir.isDirectory) {
            folderBrowser.value = FolderPickerState(
                visible = true,
                unavailable = true,
                deviceStorageAvailable = hasExternalStorage,
            )
            return
        }
        folderBrowser.value = FolderPickerState(
            visible = true,
            path = "/",
            deviceStorageAvailable = hasExternalStorage,
        )
        navigateTo("/")
    }

    fun reloadState() {
        val manager = connectionManager
        manager.profilesState.value = manager.loadProfiles()
        // The selection is resolved against the profiles just loaded, so it must follow the line
        // above.
        manager.selectionState.value = manager.resolveSelection(manager.profilesState.value)
        terminalSession.refresh()
        openCodeRuntime?.refresh()
    }

    fun unpinFolder(serverPath: String) {
        val pinnedFolders = settings.pinned().filterNot { it == serverPath }
        settings.savePinned(pinnedFolders)
        val currentFolders = settings.folders()
        // distinct keeps the list free of repeats. With folders [a], unpinning a gives [a], and
        // unpinning b gives [a, b].
        val updatedFolders = (currentFolders + serverPath).distinct()
        settings.saveFolders(updatedFolders)
        while (true) {
            val current = folderSelection.value
            val updated = current.copy(
                failed = current.failed - serverPath,
            )
            if (folderSelection.compareAndSet(current, updated)) break
        }
        while (true) {
            val current = refreshCounter.value
            if (refreshCounter.compareAndSet(current, current + 1)) break
        }
    }

    /** The form the remote-connection page opens with next; the page takes it once. */
    private var connectionForm = mutableStateOf(UiState())

    /** The workspaces page's "edit": the remote-connection form opens filled with [profile]. */
    fun editConnection(profile: ConnectionProfile) {
        ProfileAction(profile, connectionForm, 0).invoke()
    }

    /** The form the remote-connection page opens with: the connection being edited, else an empty one. */
    fun takeConnectionForm(): MutableState<UiState> = connectionForm.also { connectionForm = mutableStateOf(UiState()) }

    fun saveConnection(form: UiState, makeDefault: Boolean) {
        // An invalid form returns without saving or reporting anything.
        if (!form.isValid()) return
        val manager = connectionManager
        val profile = form.toProfile()
        // This is read before the write below, so the branches can tell whether this profile was
        // already selected.
        val previousSelected = (manager.store as AgentConfig).selectedConnectionId()
        val store = manager.store as AgentConfig
        synchronized(store) {
            // Any profile with the same id is replaced and the new one is appended. Saving b over
            // [a, b, c] gives [a, c, b].
            val updated = store.connections().filter { it.id != profile.id } + profile
            store.preferences.edit()
                .putString("connections", Json.encodeToString(ListSerializer(ConnectionProfile.serializer()), updated))
                .apply()
            val selectedId = store.selectedConnectionId()
            // With no selection stored yet, the saved profile becomes the selected one.
            if (selectedId.isNullOrBlank()) {
                store.preferences.edit().putString("selected_connection", profile.id).apply()
            }
        }
        manager.profilesState.value = manager.loadProfiles()
        // The saved profile is selected if asked for, if it was already selected, or if the
        // previous id was null. Otherwise the current selection is re-resolved against the new
        // list.
        if (makeDefault) {
            manager.select(profile.id)
        } else if (previousSelected == profile.id) {
            manager.select(profile.id)
        } else if (previousSelected == null) {
            manager.select(profile.id)
        } else {
            manager.selectionState.value = manager.resolveSelection(manager.profilesState.value)
        }
    }

    fun applyMode(mode: DeviceItem, sessionId: String?) {
        val runtime = openCodeRuntime ?: return
        val service = runtime.service
        // The in-memory mode is set first, so it takes effect even if writing the file fails.
        service.permissionMode.value = mode
        val modeFile = service.modeFile
        try {
            modeFile.parentFile?.mkdirs()
            modeFile.writeText(mode.value)
        } catch (e: Throwable) {
        }
        if (sessionId != null) {
            val sessions = service.sessions
            val current = sessions[sessionId]
            // An unknown session id leaves the sessions unchanged and saves nothing.
            if (current != null) {
                sessions[sessionId] = current.copy(permissionMode = mode.value)
                service.saveSessions()
            }
        }
    }

    fun sendInput(code: String) {
        val runtime = openCodeRuntime ?: return
        val session = runtime.service.environment.loginSession
        synchronized(session) {
            // Without a running sign-in process the input is dropped.
            val process = session.process ?: return
            val trimmed = code.trim().toString()
            // Input that is blank after trimming is not sent and does not change the state.
            if (trimmed.isEmpty()) return
            session.state.value = InputSent
            val sendResult = try {
                // The trailing newline makes the code one complete line for the process to read.
                val bytes = "$trimmed\n".toByteArray(Charsets.UTF_8)
                process.outputStream.write(bytes)
                process.outputStream.flush()
                Result.success(Unit)
            } catch (e: Throwable) {
                Result.failure(e)
            }
            val error = sendResult.exceptionOrNull()
            if (error != null) {
                val message = error.message ?: session.texts.context.getString(2131755354)
                // On a write failure the output collected so far is kept with the error.
                session.state.value = RunFailed(message, session.output.toString())
            }
        }
    }

    suspend fun checkHealth(form: UiState): Result<OpenCodeHealth> {
        if (!form.isValid()) {
            // An invalid form fails at once with the configured message and makes no network call.
            return Result.failure(IllegalArgumentException(invalidFormMessage))
        }
        return try {
            val api = ProtocolDetectingOpenCodeApi(form.toProfile())
            Result.success(api.health())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    /** The connections; the workspace screen's actions reach them under this name. */
    val profileStore: ConnectionManager get() = connectionManager

    /** The folder on this device that the runtime sees as /workspace. */
    val workspaceHostDir: File get() = workspaceRoot

    /**
     * This is the same flow object as folderBrowser, so writes through it change the picker.
     */
    val pickerState: MutableStateFlow<FolderPickerState> get() = folderBrowser

    val runtimeClient: ContextHolder get() = repository

    /** Reloads the connections and runtimes and rebuilds the project list. */
    fun refresh() {
        reloadState()
        // The counter is bumped even if nothing changed, so uiState is rebuilt from the settings.
        refreshCounter.update { it + 1 }
    }

    fun openFolderPicker() = resetBrowser()

    fun browseFolderUp() {
        val path = folderBrowser.value.path.normalizePath()
        // For example, /a/b goes to /a, and /a goes to / because the text before its last slash is
        // empty. At / nothing happens.
        if (path != "/") navigateTo(path.substringBeforeLast('/').ifEmpty { "/" })
    }

    fun dismissFolderPicker() {
        // The path, the listing and the storage flags are dropped together with the visibility.
        folderBrowser.value = FolderPickerState()
    }

    /**
     * Storage access was granted or taken away: an open picker starts over with the new roots, a
     * closed one notes whether there are any (the page asks for access while there are none).
     */
    fun onDeviceStorageAccessChanged() {
        if (folderBrowser.value.visible) resetBrowser()
        else folderBrowser.update { it.copy(deviceStorageAvailable = mountsProvider().let { m -> m.primary != null || m.secondary != null }) }
    }

    fun selectRuntime(id: String) {
        connectionManager.selectConnection(id)
    }

    suspend fun testConnection(form: UiState): Result<OpenCodeHealth> = checkHealth(form)

    /** Adds the folder chosen in the picker to the projects. */
    fun selectDirectory(path: String) {
        pinFolder(path)
    }

    /** Opens the folder [name] inside the picker's current folder. */
    fun browseFolderInto(name: String) {
        navigateTo(FileNodeMapper.childPath(folderBrowser.value.path, name))
    }

    /**
     * Forgets a saved server as the first commit's deleteConnection does (RemoteHostActions variant
     * 3): a selected one hands the selection to the first server left.
     */
    fun deleteConnection(id: String) {
        app.assistant.actions.RemoteHostActions(1, this, WorkspaceViewModel::class.java, "deleteConnection", "deleteConnection(Ljava/lang/String;)V", 0, 3)(id)
    }

    /** Takes a project off the list; its files stay. */
    fun removeProject(path: String) = unpinFolder(path)

    /**
     * Deletes a project folder with its files as the first commit's deleteProjectFiles does (its body
     * stands in RemoteHostActions variant 1): only a folder inside a local runtime's workspace is
     * deleted; any other project is only taken off the list.
     */
    fun deleteProjectFiles(path: String) {
        app.assistant.actions.RemoteHostActions(1, this, WorkspaceViewModel::class.java, "deleteProjectFiles", "deleteProjectFiles(Ljava/lang/String;)V", 0, 1)(path)
    }

    fun dismissDeleteFailure(path: String) {
        // Only the failure mark is removed. The project list and the files are untouched.
        folderSelection.update { it.copy(failed = it.failed - path) }
    }

    // The Claude Code actions under the names the settings screens and the setup use.
    fun installClaudeCode() = setAutoRefresh(false)

    /**
     * This shares installJob with setAutoRefresh, so an install and an update never run at the
     * same time.
     */
    fun updateClaudeCode() { val runtime = openCodeRuntime ?: return; if (runtime.installJob?.isActive != true) runtime.installJob = runtime.scope.launch(Dispatchers.IO, block = app.runtime.ClaudeUpdateJob(runtime)) }

    fun beginClaudeSignIn() = startLogin()

    fun submitClaudeSignInCode(code: String) = sendInput(code)

    fun refreshClaudeCode() {
        openCodeRuntime?.refresh()
    }

    /** Stops a running sign-in; its output is dropped and the state goes back to signed out. */
    fun cancelClaudeSignIn() {
        val session = openCodeRuntime?.service?.environment?.loginSession ?: return
        synchronized(session) {
            session.stop()
            session.output.setLength(0)
            session.state.value = LoggedOut
        }
    }

    fun signOutClaude() {
        val runtime = openCodeRuntime ?: return
        // Runs in the runtime's scope, not viewModelScope, so clearing this view model does not
        // cancel it.
        runtime.scope.launch { ClaudeAuthLogout(runtime).run() }
    }

    /** The system prompt preset new sessions get; null for none. */
    fun selectClaudeSystemPromptPreset(id: String?) {
        openCodeRuntime?.setItemStatus(id, null)
    }

    fun saveClaudeSystemPromptPreset(name: String, text: String) {
        // Without a runtime the preset is not saved.
        openCodeRuntime?.service?.prompts?.save(name, text)
    }

    fun deleteClaudeSystemPromptPreset(id: String) {
        // Without a runtime nothing is deleted.
        openCodeRuntime?.service?.prompts?.delete(id)
    }
}
