package app.navigation

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.dalvaro.andcode.finishFirstStart
import com.dalvaro.andcode.runtime.local.LocalRuntimeMetadata
import app.runtime.StandIns
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * Job 29 from MainActivity: drawer, Workspaces, "Clone a repository", a local repository's URL;
 * git (the host's, through a stand-in proot) clones it into the runtime's /workspace and the
 * folder shows among the projects.
 */
@RunWith(RobolectricTestRunner::class)
class RepositoryCloneTest {
    private val app = RuntimeEnvironment.getApplication() as AndCodeApplication
    /**
     * The repository cloned by the test; it is built in the rule below with a single committed
     * README.
     */
    private val origin = File(app.cacheDir, "origin/notes")

    /**
     * Order 0 so the runtime and repository exist before the activity starts.
     */
    @get:Rule(order = 0)
    val installedRuntime = object : ExternalResource() {
        override fun before() {
            app.finishFirstStart()
            // The device storage checks need a shared storage folder, which the test device lacks.
            org.robolectric.shadows.ShadowEnvironment.addExternalDir(File(app.cacheDir, "sdcard").apply { mkdirs() }.path)
            StandIns.installProot(app)
            app.codexClient.rootfs.mkdirs()
            // Records the runtime as installed with only the opencode component.
            app.codexClient.writeMetadata(LocalRuntimeMetadata("1.2.3", 4096, 1L, abi = "arm64-v8a", components = setOf("opencode")))
            origin.mkdirs()
            git("init", "-q")
            File(origin, "README.md").writeText("notes\n")
            git("add", "README.md")
            // The commit needs an author, so -c sets a name and email for this one command without
            // relying on the host's git configuration.
            git("-c", "user.name=t", "-c", "user.email=t@example.com", "commit", "-q", "-m", "first")
        }
    }

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    private fun git(vararg arguments: String) {
        // Runs the host's git in the origin folder and shows its output in the test log; a
        // non-zero exit fails the setup.
        assertEquals(0, ProcessBuilder(listOf("git") + arguments).directory(origin).inheritIO().start().waitFor())
    }

    @Test
    fun aClonedRepositoryBecomesAProject() {
        compose.onNodeWithTag("chat-open-drawer").performClick()
        compose.onNodeWithText("Workspaces").performClick()
        compose.onNodeWithText("Clone a repository").performScrollTo().performClick()
        // hasSetTextAction narrows the match to the editable field labelled "Repository URL", not
        // other text that says the same.
        compose.onNode(hasSetTextAction() and hasText("Repository URL")).performTextInput("file://" + origin.path)
        compose.onNodeWithText("Clone").performClick()

        // The clone runs in the background, so the test waits up to 30 s for the new project's
        // path to appear.
        compose.waitUntil(30_000) { compose.onAllNodes(hasText("/workspace/notes")).fetchSemanticsNodes().isNotEmpty() }
        assertTrue(File(app.runtimeDir, "workspace/notes/README.md").isFile)
        // The clone must be pinned and be the only pinned entry.
        assertEquals(listOf("/workspace/notes"), app.agentConfig.pinned())
    }
}
