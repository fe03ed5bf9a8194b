package app.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.agent.status.AssistantRepository
import app.agent.status.ProviderLocation
import app.agent.status.SessionClient
import com.dalvaro.andcode.core.storage.DeviceStorage
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** A file of a workspace on this device, which the code viewer may edit. */
data class WorkspaceFile(val workspacePath: String, val filePath: String)

/**
 * Shows one file of a workspace. The text is read through the runtime's [repository]; edits are
 * offered only when the workspace lies on this device ([files] is given), and are written there.
 */
class CodeViewerViewModel(
    val repository: AssistantRepository,
    val workspacePath: String,
    filePath: String,
    val files: OpenCodeFileService?,
) : ViewModel() {
    val stateFlow = MutableStateFlow(CodeViewerUiState(filePath))

    val workspaceFile: WorkspaceFile? = files?.let { WorkspaceFile(workspacePath, filePath) }

    init {
        viewModelScope.launch { FileContentLoader(this@CodeViewerViewModel).run() }
    }

    fun startEditing() {
        val file = workspaceFile ?: return
        val value = stateFlow.value
        if (value.canEdit && !value.isEditing && !value.isPreparingEdit) {
            stateFlow.update { it.copy(isPreparingEdit = true) }
            viewModelScope.launch { SaveFileLambda(this@CodeViewerViewModel, file).run() }
        }
    }

    fun updateText(text: String) {
        stateFlow.update { if (it.isEditing && !it.isSaving) it.copy(editedText = text) else it }
    }

    fun save() {
        val file = workspaceFile ?: return
        val value = stateFlow.value
        if (value.hasChanges() && !value.isSaving) {
            stateFlow.update { it.copy(isSaving = true) }
            viewModelScope.launch { SyncWorkspaceTask(this@CodeViewerViewModel, file, value).run() }
        }
    }

    fun cancelEditing() {
        stateFlow.update { if (!it.isSaving) it.copy(isEditing = false, originalText = "", editedText = "") else it }
    }

    /** Writes [content] over the file unless the disk no longer holds [expectedContent]. */
    suspend fun writeFile(file: WorkspaceFile, content: String, expectedContent: String) {
        val service = files ?: return
        withContext(Dispatchers.IO) { service.writeFile(file.workspacePath, file.filePath, content, expectedContent) }
    }
}

/** Reads the file's current text from the disk and opens the editor on it. */
class SaveFileLambda(
    private val viewModel: CodeViewerViewModel,
    private val file: WorkspaceFile,
) {
    suspend fun run() {
        val service = viewModel.files ?: return
        runCatching {
            withContext(Dispatchers.IO) { service.readFileText(file.workspacePath, file.filePath) }
        }.onSuccess { text ->
            viewModel.stateFlow.update {
                it.copy(isPreparingEdit = false, isEditing = true, originalText = text, editedText = text, editError = null)
            }
        }.onFailure { throwable ->
            if (throwable is CancellationException) throw throwable
            viewModel.stateFlow.update { it.copy(isPreparingEdit = false, editError = editErrorMessage(viewModel, throwable)) }
        }
    }
}

/** The failure's own message, or one naming the file when it has none. */
fun editErrorMessage(viewModel: CodeViewerViewModel, error: Throwable): String {
    val name = viewModel.stateFlow.value.filePath.substringAfterLast('/')
    return error.describe("Could not save $name")
}

/** The message of a failure for the user; [fallback] when it has none. */
fun Throwable.describe(fallback: String): String = message?.takeIf { it.isNotBlank() } ?: fallback

/**
 * The files service the code viewer edits through: the device's workspace for a runtime that runs
 * on this device ([runtimeDir] holds its workspace and root filesystem), none for a remote server.
 */
fun localWorkspaceFiles(runtimeDir: File, client: SessionClient): OpenCodeFileService? =
    if (client.location == ProviderLocation.LOCAL) {
        OpenCodeFileService(File(runtimeDir, "workspace"), File(runtimeDir, "environment/rootfs"), DeviceStorage::mounts)
    } else {
        null
    }
