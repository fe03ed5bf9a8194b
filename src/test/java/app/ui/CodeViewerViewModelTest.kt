/*
 * Exercises CodeViewerViewModel's load, edit and save cycle against a real file in a temporary
 * workspace. A proxy repository serves the file's current disk text through fileContent and checks
 * the name and directory it is asked for, while OpenCodeFileService does the writing. The view
 * model works asynchronously, so each step is followed by awaitState, which pumps the Robolectric
 * main looper until the wanted state appears. The tests cover an edit that is saved, a save
 * refused because the file changed on disk, and a view model given no file service, which cannot
 * edit.
 */
package app.ui

import android.os.Looper
import app.agent.status.AssistantRepository
import com.dalvaro.andcode.core.api.OpenCodeFileContent
import com.dalvaro.andcode.core.storage.DeviceStorage
import java.io.File
import java.lang.reflect.Proxy
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 31: open a workspace file in the code viewer, edit it and save it. */
@RunWith(RobolectricTestRunner::class)
class CodeViewerViewModelTest {
    private val home: File = Files.createTempDirectory("andcode-viewer").toFile()
    private val workspace = File(home, "workspace").apply { mkdirs() }
    private val file = File(workspace, "proj/app.kt").apply { parentFile!!.mkdirs(); writeText("val a = 1\n") }
    private val files = OpenCodeFileService(workspace, File(home, "rootfs"), { DeviceStorage.Mounts(null, null) })

    /** The runtime's API serves the file's text as it is on disk. */
    private val repository = Proxy.newProxyInstance(
        AssistantRepository::class.java.classLoader, arrayOf(AssistantRepository::class.java),
    ) { _, method, args ->
        when (method.name) {
            "fileContent" -> {
                // The file name is the first argument and the directory the second; a swapped
                // order fails here.
                assertEquals("app.kt", args[0])
                assertEquals("/workspace/proj", args[1])
                OpenCodeFileContent(type = "text", content = file.readText())
            }
            else -> throw UnsupportedOperationException(method.name)
        }
    } as AssistantRepository

    /**
     * Polls up to 2000 times with 10 ms sleeps, about 20 s, idling the main looper each round so
     * posted work runs, and returns the first state matching the condition; otherwise it throws
     * with the last state seen.
     */
    private fun CodeViewerViewModel.awaitState(condition: (CodeViewerUiState) -> Boolean): CodeViewerUiState {
        repeat(2000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition(stateFlow.value)) return stateFlow.value
            Thread.sleep(10)
        }
        throw AssertionError("state not reached: ${stateFlow.value}")
    }

    @Test
    fun opensEditsAndSavesALocalFile() {
        val viewModel = CodeViewerViewModel(repository, "/workspace/proj", "app.kt", files)
        val loaded = viewModel.awaitState { !it.isLoading }
        assertEquals("val a = 1\n", loaded.content)
        assertTrue(loaded.canEdit)

        viewModel.startEditing()
        viewModel.awaitState { it.isEditing }
        viewModel.updateText("val a = 2\n")
        // updateText alone marks the edit as unsaved; nothing reaches disk until save is called.
        assertTrue(viewModel.stateFlow.value.hasUnsavedChanges)
        viewModel.save()
        val saved = viewModel.awaitState { !it.isSaving && !it.isEditing }

        assertEquals("val a = 2\n", file.readText())
        assertEquals("val a = 2\n", saved.content)
    }

    @Test
    fun savingOverAChangeMadeOnDiskFailsAndKeepsTheEdit() {
        val viewModel = CodeViewerViewModel(repository, "/workspace/proj", "app.kt", files)
        viewModel.awaitState { !it.isLoading }
        viewModel.startEditing()
        viewModel.awaitState { it.isEditing }
        viewModel.updateText("mine\n")
        // The disk now holds text other than what was loaded, so the save is expected to fail with
        // an edit error, keep editing with the user's text, and leave the file as written here.
        file.writeText("theirs\n")
        viewModel.save()
        val failed = viewModel.awaitState { !it.isSaving }

        assertNotNull(failed.editError)
        assertTrue(failed.isEditing)
        assertEquals("mine\n", failed.editedText)
        assertEquals("theirs\n", file.readText())
    }

    @Test
    fun remoteFilesAreNotEditable() {
        // With a null file service canEdit stays false, and startEditing then does not even enter
        // the preparing state.
        val viewModel = CodeViewerViewModel(repository, "/workspace/proj", "app.kt", null)
        val loaded = viewModel.awaitState { !it.isLoading }
        assertFalse(loaded.canEdit)
        viewModel.startEditing()
        assertFalse(viewModel.stateFlow.value.isPreparingEdit)
    }
}
