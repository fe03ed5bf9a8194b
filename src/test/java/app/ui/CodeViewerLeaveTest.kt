/*
 * Drives the code viewer screen under Robolectric and Compose to check that leaving with unsaved
 * edits asks first. A temporary home holds one Kotlin file, a dynamic proxy implements the
 * assistant repository from that file, and a real OpenCodeFileService on the temporary workspace
 * gives the view model local editing. The screen's leave callback only counts calls, so the test
 * can tell whether leaving happened. The steps depend on each other: wait until editing is
 * allowed, open the editor, replace the text, then try Back and Stop editing against the
 * confirmation dialog.
 */
package app.ui

import androidx.activity.ComponentActivity
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import app.agent.status.AssistantRepository
import com.dalvaro.andcode.ComponentActivityHost
import com.dalvaro.andcode.core.api.OpenCodeFileContent
import com.dalvaro.andcode.core.storage.DeviceStorage
import java.io.File
import java.lang.reflect.Proxy
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 31: leaving the code viewer's editor with unsaved changes asks first. */
@RunWith(RobolectricTestRunner::class)
class CodeViewerLeaveTest {
    /**
     * Order 0 makes this rule wrap the Compose rule at order 1, so its setup happens before the
     * Compose activity starts.
     */
    @get:Rule(order = 0)
    val hostActivity = ComponentActivityHost()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<ComponentActivity>()

    private val home: File = Files.createTempDirectory("andcode-leave").toFile()
    private val file = File(home, "workspace/proj/app.kt").apply { parentFile!!.mkdirs(); writeText("val a = 1\n") }
    /**
     * Every method but fileContent throws, so the test fails at once if the view model asks the
     * repository for anything else; the content is read from disk afresh on each call.
     */
    private val repository = Proxy.newProxyInstance(
        AssistantRepository::class.java.classLoader, arrayOf(AssistantRepository::class.java),
    ) { _, method, _ ->
        if (method.name == "fileContent") OpenCodeFileContent(type = "text", content = file.readText())
        else throw UnsupportedOperationException(method.name)
    } as AssistantRepository

    @Test
    fun unsavedEditsAreKeptOrDiscardedOnlyAsTheUserConfirms() {
        // Both mount roots are null, so only the workspace and rootfs mappings apply.
        val files = OpenCodeFileService(File(home, "workspace"), File(home, "rootfs"), { DeviceStorage.Mounts(null, null) })
        val viewModel = CodeViewerViewModel(repository, "/workspace/proj", "app.kt", files)
        var left = 0
        compose.setContent {
            val state by viewModel.stateFlow.collectAsState()
            CodeViewerScreen(state, { left++ }, "app.kt", viewModel::startEditing, viewModel::updateText, viewModel::save, viewModel::cancelEditing)
        }
        // Edit is offered only after loading finishes with canEdit set; clicking before that would
        // find no node.
        compose.waitUntil(10_000) { viewModel.stateFlow.value.canEdit }
        compose.onNodeWithContentDescription("Edit").performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasSetTextAction()).performTextReplacement("val a = 2\n")

        // Back with changed text must open the dialog instead of calling the leave callback, and
        // Keep editing must close it with the edited text still in the field.
        compose.onNodeWithContentDescription("Back").performClick()
        compose.onNodeWithText("Keep editing").performClick()
        assertEquals(0, left)
        compose.onNode(hasSetTextAction() and hasText("val a = 2\n")).assertExists()

        // Discard ends editing without writing, so the disk keeps the original text; only after
        // that does Back reach the leave callback, exactly once.
        compose.onNodeWithContentDescription("Stop editing").performClick()
        compose.onNodeWithText("Discard").performClick()
        assertFalse(viewModel.stateFlow.value.isEditing)
        assertEquals("val a = 1\n", file.readText())
        compose.onNodeWithContentDescription("Back").performClick()
        assertEquals(1, left)
    }
}
