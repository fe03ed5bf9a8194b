package app.ui

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import app.runtime.AgentSettingsJobsTest
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.MainActivity
import com.dalvaro.andcode.core.api.LocalServer
import com.dalvaro.andcode.savedServerRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Jobs 28, 30 and 31 as the user meets them: from the chat's drawer to the workspaces page, into a
 * project of the selected server or runtime, and a file of it in the code viewer.
 */
@RunWith(RobolectricTestRunner::class)
class WorkspaceFilesShellTest {
    /** An OpenCode 1.x server whose one project holds one file. */
    private val server = LocalServer().apply {
        on("GET", "/global/health", 200, """{"healthy":true,"version":"1.4.2"}""")
        stream("/global/event", "")
        on("GET", "/path", 200, """{"home":"/root","directory":"/srv/shop"}""")
        on("GET", "/session", 200, "[]")
        on("GET", "/agent", 200, """[{"name":"build","mode":"primary"}]""")
        on("GET", "/project", 200, """[{"id":"p1","worktree":"/srv/shop"}]""")
        on("GET", "/file", 200, """[{"name":"Main.kt","path":"Main.kt","absolute":"/srv/shop/Main.kt","type":"file"}]""")
        on("GET", "/vcs", 200, """{"branch":"main"}""")
        on("GET", "/vcs/status", 200, "[]")
        on("GET", "/vcs/diff", 200, "[]")
        on("GET", "/file/content", 200, """{"type":"text","content":"fun main() = println(\"shop\")"}""")
    }

    @get:Rule(order = 0)
    val savedServer = (RuntimeEnvironment.getApplication() as AndCodeApplication).savedServerRule("desk", "desk", server)

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    init {
        // The device storage checks need a shared storage folder, which the test device lacks.
        org.robolectric.shadows.ShadowEnvironment.addExternalDir(java.io.File((RuntimeEnvironment.getApplication() as AndCodeApplication).cacheDir, "sdcard").apply { mkdirs() }.path)
    }

    /** The app lets go of the server before it stops, so nothing of the app calls it afterwards. */
    private fun awaitText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun aProjectOfTheServerOpensAndItsFileShows() {
        (RuntimeEnvironment.getApplication() as AndCodeApplication).settingsStore().setSyntaxTheme("monokai")
        compose.onNodeWithTag("chat-open-drawer").performClick()
        compose.onNodeWithText("Workspaces").performClick()
        awaitText("/srv/shop")
        compose.onNodeWithText("/srv/shop").performScrollTo().performClick()

        awaitText("Main.kt")
        compose.onNodeWithText("Main.kt").performClick()
        awaitText("fun main() = println(\"shop\")")
        compose.onNodeWithText("fun main() = println(\"shop\")", substring = true).assertIsDisplayed()
        // The file is read from the project it was opened in.
        assertTrue(server.calls.any { it.path == "/file/content" && it.query == "path=Main.kt&directory=%2Fsrv%2Fshop" })
        // Its keywords take the syntax theme chosen in the settings.
        val line = compose.onNodeWithText("fun main() = println(\"shop\")", substring = true).fetchSemanticsNode()
            .config[androidx.compose.ui.semantics.SemanticsProperties.Text].single()
        val monokai = app.theme.SyntaxThemes.themesByName["monokai"] as app.theme.SyntaxTheme
        assertEquals(monokai.primaryTokenColor, line.spanStyles.first { it.start == 0 }.item.color)
    }

    /** A runtime on this device: its workspace's folders open, and a file deep in them shows in the code viewer. */
    @Test
    fun aFileInAFolderOfALocalWorkspaceOpens() {
        val app = RuntimeEnvironment.getApplication() as AndCodeApplication
        java.io.File(app.runtimeDir, "workspace/shop/src").mkdirs()
        java.io.File(app.runtimeDir, "workspace/shop/src/Main.kt").writeText("fun main() = println(\"local\")")
        // The workspace folder is a saved project (Codex is not installed here, so it lists none of its own).
        openLocalWorkspace(app)
        for (name in listOf("shop", "src", "Main.kt")) {
            awaitText(name)
            compose.onNodeWithText(name).performClick()
        }
        awaitText("fun main() = println(\"local\")")
    }

    /** Job 30: a workspace of a runtime on this device opens its terminal in the workspace's folder. */
    @Test
    fun aLocalWorkspacesTerminalOpensInItsFolder() {
        val app = RuntimeEnvironment.getApplication() as AndCodeApplication
        val rootfs = AgentSettingsJobsTest.installRuntime(app)
        // In place of `script`, the shell prints the folder it would change to.
        AgentSettingsJobsTest.script(java.io.File(rootfs, "usr/bin/script"), "printf '%s\\n' \"\$2\" | sed -n \"s/.*; cd \\('[^']*'\\).*/folder \\1/p\"")
        openLocalWorkspace(app)
        compose.onNodeWithContentDescription("Terminal").performClick()
        awaitText("folder '/workspace'")
    }

    /** The runtime on this device's workspace folder, a saved project, opened from the drawer's Workspaces page. */
    private fun openLocalWorkspace(app: AndCodeApplication) {
        app.agentConfig.savePinned(listOf("/workspace"))
        app.connections().select("codex-local")
        compose.onNodeWithTag("chat-open-drawer").performClick()
        compose.onNodeWithText("Workspaces").performClick()
        awaitText("/workspace")
        compose.onNodeWithText("/workspace").performScrollTo().performClick()
    }
}
