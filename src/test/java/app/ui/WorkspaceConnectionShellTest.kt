/*
 * Drives MainActivity under Robolectric to check the connection and storage rows of the workspaces
 * page. A LocalServer answers the health, event stream, path, session, agent and project requests.
 * The savedServerRule, at rule order 0, stores that server as the "desk" connection before the
 * compose rule launches the activity. Every test reaches the page through openWorkspaces. The two
 * storage tests first clear the selected connection and set the all-files access app-op on the
 * shadowed AppOpsManager, so the page's storage rows follow that mode.
 */
package app.ui

import android.app.AppOpsManager
import android.provider.Settings
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.MainActivity
import com.dalvaro.andcode.core.api.LocalServer
import com.dalvaro.andcode.savedServerRule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Job 28's connection and storage rows of the workspaces page, reached from the chat's drawer. */
@RunWith(RobolectricTestRunner::class)
class WorkspaceConnectionShellTest {
    /**
     * Health reports version 1.4.2, the event stream sends an empty body, and the session and
     * project lists are empty JSON arrays.
     */
    private val server = LocalServer().apply {
        on("GET", "/global/health", 200, """{"healthy":true,"version":"1.4.2"}""")
        stream("/global/event", "")
        on("GET", "/path", 200, """{"home":"/root","directory":"/srv"}""")
        on("GET", "/session", 200, "[]")
        on("GET", "/agent", 200, """[{"name":"build","mode":"primary"}]""")
        on("GET", "/project", 200, "[]")
    }
    /**
     * The tests read this application's cacheDir, agentConfig, connections and package identity.
     */
    private val app = RuntimeEnvironment.getApplication() as AndCodeApplication

    init {
        // The device storage checks need a shared storage folder, which the test device lacks.
        org.robolectric.shadows.ShadowEnvironment.addExternalDir(java.io.File(app.cacheDir, "sdcard").apply { mkdirs() }.path)
    }

    /**
     * Order 0 saves the server as a connection before the compose rule at order 1 starts
     * MainActivity.
     */
    @get:Rule(order = 0)
    val savedServer = app.savedServerRule("desk", "desk", server)

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    private fun openWorkspaces() {
        compose.onNodeWithTag("chat-open-drawer").performClick()
        compose.onNodeWithText("Workspaces").performClick()
        // Waits up to 10 seconds for any node showing the server's URL, because the page fills in
        // after it opens. Later clicks on that row depend on it being there.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(server.baseUrl)).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun editingASavedConnectionOpensItsFormAndSavesOverIt() {
        openWorkspaces()
        // The saved connection's row shows its URL, and clicking it opens that connection's edit
        // form.
        compose.onNodeWithText(server.baseUrl).performScrollTo().performClick()

        // A text field whose text includes the label "Name". The form's fields start filled with
        // the saved name and URL.
        val name = compose.onNode(hasSetTextAction() and hasText("Name"))
        name.assertTextContains("desk")
        compose.onNode(hasSetTextAction() and hasText("Server URL")).assertTextContains(server.baseUrl)
        name.performTextReplacement("office")
        compose.onNodeWithText("Save").performScrollTo().performClick()

        // single() fails if saving added a second connection instead of overwriting it. The id
        // stays "desk" while the name becomes "office".
        val saved = app.agentConfig.connections().single()
        assertEquals("desk" to "office", saved.id to saved.name)
    }

    @Test
    fun storageAccessOpensTheSystemsAllFilesAccessPage() {
        // With no remote server selected, the page offers this device's storage, to which the app has no access yet.
        app.connections().select(null)
        // MODE_IGNORED for OPSTR_MANAGE_EXTERNAL_STORAGE, for this app's uid and package, makes
        // the app lack all-files access.
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_IGNORED)
        openWorkspaces()
        compose.onNodeWithText("Allow access to device storage").performScrollTo().performClick()

        // Takes the intent the row's click started on the activity.
        val started = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, started.action)
        // The settings page is aimed at this app through a "package:" URI.
        assertEquals("package:" + app.packageName, started.dataString)
    }

    @Test
    fun storageAccessTheAppHoldsIsNotAskedFor() {
        app.connections().select(null)
        // All-files access granted in the system settings, and a shared storage to browse.
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_ALLOWED)
        // Points shared storage at the sdcard folder made in init, so there is storage to browse.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(java.io.File(app.cacheDir, "sdcard").toPath())
        openWorkspaces()
        // performScrollTo fails when no node matches, so this proves the device storage section is
        // shown.
        compose.onNodeWithText("Add a folder from this phone").performScrollTo()
        // Access is already held, so zero nodes offer to ask for it.
        assertEquals(0, compose.onAllNodesWithText("Allow access to device storage").fetchSemanticsNodes().size)
    }
}
