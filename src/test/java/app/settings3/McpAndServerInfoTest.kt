/*
 * Points a ConnectionManager at a loopback HttpServer by writing one connection into the
 * preferences and selecting it. It then drives AgentSetupViewModel and FocusHost against that
 * server. The handler logs each call as method, path and body, answers a fixed set of routes with
 * JSON, and gives 404 for the rest. POST /mcp also changes what GET /mcp returns, so a reload
 * after adding lists two servers. Both view models load asynchronously, so the tests poll their
 * state with await.
 */
package app.settings3

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.agent.status.AgentId
import app.agent.status.ConnectionManager
import app.runtime.LocalConnection
import com.dalvaro.andcode.core.api.McpServer
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import serialization.connection.AgentConfig
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

/** Jobs 38 and 39: the OpenCode server's MCP servers, and its config, commands and skills. */
@RunWith(RobolectricTestRunner::class)
class McpAndServerInfoTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Each entry is "METHOD /path body"; the handler adds to it on server threads.
     */
    private val calls = CopyOnWriteArrayList<String>()
    // As a real server lists its MCP servers: name and status only.
    private var mcp = """{"fs":{"status":"connected"}}"""
    /**
     * Port 0 picks a free port; the connection URL below reads it back.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { exchange ->
            val key = exchange.requestMethod + " " + exchange.requestURI.path
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            calls += "$key $body"
            // Replies are keyed by method and path. PATCH /config echoes the request body, so a
            // saved config reads back as exactly what was sent.
            val reply = when (key) {
                "GET /global/health" -> """{"healthy":true,"version":"1.4.2"}"""
                "GET /mcp" -> mcp
                "POST /mcp" -> {
                    // Adding a server changes later GET /mcp replies to list both fs and docs,
                    // while this reply names only the new one.
                    mcp = """{"fs":{"status":"connected"},"docs":{"status":"needs_auth"}}"""
                    """{"docs":{"status":"needs_auth"}}"""
                }
                "POST /mcp/docs/auth" -> """{"authorizationUrl":"https://docs.test/authorize"}"""
                "GET /config" -> """{"model":"anthropic/claude-sonnet-4"}"""
                "PATCH /config" -> body
                "GET /config/providers" -> """{"providers":[{"id":"anthropic","name":"Anthropic"}],"default":{}}"""
                "GET /command" -> """[{"name":"review","description":"Review the diff"}]"""
                "GET /skill" -> """[]"""
                else -> null
            }
            // Unknown routes get a JSON error body, sent with status 404.
            val bytes = (reply ?: """{"error":"not found"}""").toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(if (reply == null) 404 else 200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
            exchange.close()
        }
        start()
    }
    /**
     * commit writes synchronously, so the connection and its selection are stored before
     * ConnectionManager is built on the next field.
     */
    private val config = AgentConfig(context.getSharedPreferences("mcp-test", Context.MODE_PRIVATE)).apply {
        prefs.edit()
            .putString("connections", """[{"id":"desk","name":"Desk","baseUrl":"http://127.0.0.1:${server.address.port}/"}]""")
            .putString("selected_connection", "desk")
            .commit()
    }
    private val connections = ConnectionManager(config, LocalConnection(context), emptyList())

    @After
    fun stop() = server.stop(0)

    /**
     * Polls read() until the condition holds, for at most 10 seconds; on timeout, check throws
     * with the last value read. Each round idles the main looper so posted main-thread work runs,
     * then sleeps briefly to let the server and background threads progress.
     */
    private fun <T> await(what: String, read: () -> T, condition: (T) -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition(read())) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what: ${read()}" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun mcpServersAreListedAddedAndSignedIn() {
        val viewModel = AgentSetupViewModel(connections, AgentId.OPEN_CODE, "OpenCode", "")
        // Loading must have finished with at least one server listed.
        await("servers", { viewModel.state.value }) { it.servers.isNotEmpty() && !it.isLoading }
        assertEquals("fs", (viewModel.state.value.servers.single() as McpServer).name)

        viewModel.showAddDialog()
        viewModel.updateAddName("docs")
        // The URL has spaces around it; the request check below expects them trimmed.
        viewModel.updateAddUrl(" https://docs.test/mcp ")
        viewModel.addServer()
        // Two servers and a closed dialog mean the add succeeded and the list was reloaded.
        await("added", { viewModel.state.value }) { it.servers.size == 2 && !it.showAddDialog }
        // The POST body must be JSON naming the server and carrying the trimmed URL.
        assertTrue(calls.any { it.startsWith("POST /mcp {") && it.contains("\"name\":\"docs\"") && it.contains("\"url\":\"https://docs.test/mcp\"") })

        val opened = CopyOnWriteArrayList<String>()
        // The callback receives the authorizationUrl from the auth reply.
        viewModel.startAuth("docs") { opened += it }
        await("auth", { viewModel.state.value }) { it.oauthServerName == "docs" }
        assertEquals(listOf("https://docs.test/authorize"), opened.toList())
    }

    @Test
    fun serverInfoLoadsAndSavesTheConfig() {
        // Loads the config, providers, commands and skills from the server.
        val viewModel = FocusHost(connections)
        await("info", { viewModel.state.value }) { it.configJson != null && !it.isLoading }
        val loaded = viewModel.state.value
        assertTrue(loaded.configEditable)
        // GET /command returns one command.
        assertEquals(1, loaded.commands.size)

        viewModel.startEditConfig()
        // Editing starts from the loaded config text.
        assertEquals(loaded.configJson, viewModel.state.value.configEditDraft)
        viewModel.updateConfigDraft("""{"model":"openai/gpt-5"}""")
        // The server echoes the patch, so the reloaded config contains the new model.
        viewModel.saveConfig()
        await("saved", { viewModel.state.value }) { it.saveSuccess }
        // A successful save clears the draft.
        assertNull(viewModel.state.value.configEditDraft)
        assertTrue(viewModel.state.value.configJson!!.contains("openai/gpt-5"))

        viewModel.startEditConfig()
        viewModel.updateConfigDraft("{broken")
        viewModel.saveConfig()
        // An unparseable draft ends with an error set and saving finished.
        await("error", { viewModel.state.value }) { it.error != null && !it.isSaving }
        // dismiss clears the error.
        viewModel.dismiss()
        assertNull(viewModel.state.value.error)
    }
}
