package app.settings

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.filterToOne
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.MainActivity
import com.dalvaro.andcode.await
import com.dalvaro.andcode.core.api.LocalServer
import com.dalvaro.andcode.savedServerRule
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Jobs 34, 35, 37, 38, 39 and 40 from the start: drawer, Settings, each page, and one action that reaches the app's store or the selected server. */
@RunWith(RobolectricTestRunner::class)
class SettingsPagesFromMainActivityTest {
    private val app = RuntimeEnvironment.getApplication() as AndCodeApplication
    private val server = LocalServer().apply {
        on("GET", "/api/info", 404, "")
        on("GET", "/global/health", 200, """{"healthy":true,"version":"1.4.2"}""")
        on("GET", "/provider", 200, """{"all":[{"id":"anthropic","name":"Anthropic"},{"id":"openai","name":"OpenAI"}],"default":{},"connected":["openai"]}""")
        on("GET", "/provider/auth", 200, """{"anthropic":[{"type":"api","label":"API key"}]}""")
        // As a real server lists them: a status, and an error while one can't be reached.
        on("GET", "/mcp", 200, """{"files":{"status":"failed","error":"MCP error -32000: Connection closed"}}""")
        on("GET", "/config", 200, """{"model":"anthropic/claude-sonnet-4"}""")
        on("GET", "/config/providers", 200, """{"providers":[{"id":"anthropic","name":"Anthropic"}],"default":{}}""")
        on("GET", "/command", 200, """[{"name":"review","description":"Review the diff"}]""")
        on("GET", "/skill", 200, "[]")
    }

    @get:Rule(order = 0)
    val connection = app.savedServerRule("p", "test", server)

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    private val onScreen = SemanticsMatcher("on screen") { it.boundsInRoot.left >= 0f }

    /** Drawer, Settings, then the settings row [page] (the drawer's own rows stay off screen). */
    private fun open(page: String) {
        compose.onNodeWithTag("chat-open-drawer").performClick()
        compose.onNode(hasText("Settings") and hasClickAction()).performClick()
        compose.onAllNodes(hasText(page) and hasClickAction()).filterToOne(onScreen).performScrollTo().performClick()
    }

    private fun await(condition: () -> Boolean) = compose.await(server, condition)

    private fun shown(text: String) = await { compose.onAllNodes(hasText(text, substring = true)).filter(onScreen).fetchSemanticsNodes().isNotEmpty() }

    // Job 34: the general settings page shows whether the app is the default assistant, and a switch of it is written to the app's settings store.
    @Test
    fun generalSettingsWriteTheStore() {
        compose.onNodeWithTag("chat-open-drawer").performClick()
        compose.onNode(hasText("Settings") and hasClickAction()).performClick()
        // The app is not the phone's assistant here: the page says so on its assistant row.
        compose.onNodeWithText("Choose And Code as the phone's assistant").assertExists()
        val before = app.settingsStore().settingsFlow.value.enterToSend
        compose.onNodeWithText("Enter sends the message").performScrollTo().performClick()
        await { app.settingsStore().settingsFlow.value.enterToSend != before }
    }

    // Job 35: the providers page lists the server's providers; disconnecting one removes its credentials on the server.
    @Test
    fun providerIsDisconnectedOnTheServer() {
        server.on("DELETE", "/auth/openai", 200, "true")
        open("AI providers")
        shown("Anthropic")
        compose.onNodeWithContentDescription("Disconnect").performClick()
        await { server.paths().contains("DELETE /auth/openai") }
    }

    // Job 37: the GitHub page starts the device sign-in; this build has no GitHub client id, so it says so and asks nothing of GitHub.
    @Test
    fun gitHubSignInReportsTheMissingClientId() {
        open("GitHub")
        compose.onNodeWithText("Sign in with GitHub").performClick()
        shown("GitHub sign-in is not configured")
    }

    // Job 38: the MCP page lists the server's MCP servers and adds one there.
    @Test
    fun mcpServerIsAddedOnTheServer() {
        server.on("POST", "/mcp", 200, """{"docs":{"status":"connected"}}""")
        open("MCP servers")
        shown("Connection closed")
        compose.onNodeWithContentDescription("Add MCP server").performClick()
        compose.onNodeWithText("Name").performTextInput("docs")
        compose.onNodeWithText("URL (remote server)").performTextInput("https://docs.test/mcp")
        compose.onNodeWithText("Add").performClick()
        await { server.paths().contains("POST /mcp") }
        val added = server.calls.last { it.path == "/mcp" && it.method == "POST" }.body
        assertTrue(added, added.contains("\"name\":\"docs\"") && added.contains("https://docs.test/mcp"))
    }

    // Job 39: the server info page shows the server's config and commands.
    @Test
    fun serverInfoShowsTheServersCommands() {
        open("Server info")
        shown("Review the diff")
        shown("anthropic/claude-sonnet-4")
    }

    // Job 40: the legal page opens a bundled document.
    @Test
    fun legalDocumentOpens() {
        open("Legal and licences")
        compose.onNodeWithText("Open source licenses").performClick()
        shown("Apache License")
    }
}

