/*
 * Runs the remote connection screen against a local server from the JDK's com.sun.net.httpserver
 * that answers only /api/info with a fixed version. The test builds a WorkspaceViewModel from the
 * application's real connection, status and runtime services, types a name and an address without
 * a scheme, tests the connection and saves it. It then reads the stored profile back from the
 * application's agent config and checks that the saved profile is also the selected connection.
 */
package app.ui

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import app.runtime.ContextHolder
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.ComponentActivityHost
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Job 6: a remote OpenCode server is checked, saved and becomes the selected connection. */
@RunWith(RobolectricTestRunner::class)
class RemoteConnectionTest {
    @get:Rule(order = 0)
    val hostActivity = ComponentActivityHost()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<ComponentActivity>()

    /** A version 2 OpenCode server: its info endpoint names the version. */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        // Port 0 lets the system pick a free port, read later from server.address.port; the body
        // length is sent with the headers before the body is written and the stream closed.
        createContext("/api/info") { exchange ->
            val body = """{"version":"2.3.4"}""".toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }

    /**
     * Stopping with zero delay frees the port after each test.
     */
    @After
    fun stop() = server.stop(0)

    @Test
    fun checkedServerIsSavedAndSelected() {
        val app = RuntimeEnvironment.getApplication() as AndCodeApplication
        val viewModel = WorkspaceViewModel(
            app.connections(), app.providerStatusManager(), app.runtimeManager(), ContextHolder(app), app.agentConfig,
            File(app.runtimeDir, "workspace"), "invalid",
        )
        var saved = false
        compose.setContent { RemoteConnectionScreen(viewModel, {}, { saved = true }) }
        compose.onNodeWithText("Name").performTextInput("desk")
        compose.onNodeWithText("Server URL").performTextInput("127.0.0.1:${server.address.port}")
        compose.onNodeWithText("Test connection").performScrollTo().performClick()
        // Save is pressed only after the check has shown the server's version, so the check has
        // finished successfully.
        compose.waitUntil(10_000) { compose.onAllNodes(androidx.compose.ui.test.hasText("OpenCode 2.3.4")).fetchSemanticsNodes().isNotEmpty() }

        compose.onNodeWithText("Save").performScrollTo().performClick()
        assertTrue(saved)
        val profile = app.agentConfig.connections().single()
        assertEquals("desk", profile.name)
        assertEquals("http://127.0.0.1:${server.address.port}/", profile.baseUrl)
        // No username was typed, yet the profile is expected to carry 'opencode'.
        assertEquals("opencode", profile.username)
        assertEquals(profile.id, app.connections().selectedFlow.value?.id)
    }
}
