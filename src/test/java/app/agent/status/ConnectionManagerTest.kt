/*
 * Tests ConnectionManager with a loopback server saved as the "desk" connection, next to the
 * built-in local connection. Each test gets its manager from manager(), which resets the shared
 * preferences first. The tests cover selecting a connection, restoring a saved selection,
 * rejecting unknown ids, clearing with null, and finding a connection for an agent.
 */
package app.agent.status

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.runtime.LocalConnection
import app.session.ProfileSession
import com.dalvaro.andcode.core.api.LocalServer
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import serialization.connection.AgentConfig

/** Job 54: every backend is one SessionClient, chosen through ConnectionManager.selectConnection. */
@RunWith(RobolectricTestRunner::class)
class ConnectionManagerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val server = LocalServer()
    private val config = AgentConfig(context.getSharedPreferences("connection-manager-test", Context.MODE_PRIVATE))

    @After
    fun stop() = server.close()

    private fun manager(vararg extra: SessionClient): ConnectionManager {
        // Overwrites the connections list and removes any saved selection with a synchronous
        // commit before the manager is built. The constructor then reads only the "desk" profile,
        // with no selection left by an earlier test.
        config.prefs.edit()
            .putString("connections", """[{"id":"desk","name":"Desk","baseUrl":"${server.baseUrl}"}]""")
            .remove("selected_connection")
            .commit()
        // Any clients passed as extra are added after the built-in ones; no test here passes any.
        return ConnectionManager(config, LocalConnection(context), extra.toList())
    }

    @Test
    fun selectedServerAnswersThroughTheSessionClient() = runBlocking {
        // With /api/info answering 404, the test expects the client to read health and sessions
        // from the /global/health and /session routes below.
        server.on("GET", "/api/info", 404, "")
        server.on("GET", "/global/health", 200, """{"healthy":true,"version":"1.4.2"}""")
        server.on("GET", "/session", 200, """[{"id":"s1","title":"Fix","time":{"created":5}}]""")
        val connections = manager()
        // The expected order puts the local connection ahead of the saved one.
        assertEquals(listOf(LocalConnection.ID, "desk"), connections.connectionsFlow.value.map { it.id })

        assertTrue(connections.selectConnection("desk"))
        val client = connections.selectedFlow.value as ProfileSession
        assertEquals("desk", config.selectedConnectionId())
        assertEquals(ProviderLocation.REMOTE, client.location)
        // withTimeout bounds the call to 10 s, so a hung server fails the test instead of blocking
        // runBlocking.
        assertEquals(listOf("s1"), withTimeout(10_000) { client.sessions("") }.map { it.id })
        // statusFlow is checked only after refresh, which reads version 1.4.2 from /global/health.
        client.refresh()
        assertEquals(Connected("1.4.2"), client.statusFlow.value)
        // A later start restores the saved selection.
        assertEquals("desk", ConnectionManager(config, LocalConnection(context), emptyList()).selectedFlow.value?.id)
    }

    @Test
    fun unknownIdsAreRejectedAndNullClears() {
        val connections = manager()
        connections.selectConnection("desk")
        // An unknown id returns false and keeps the current selection, as the next line checks.
        assertFalse(connections.selectConnection("gone"))
        assertEquals("desk", connections.selectedFlow.value?.id)
        // While a selection exists, selectConnectionIfUnset changes nothing and returns false.
        assertFalse(connections.selectConnectionIfUnset(LocalConnection.ID))

        // Null clears both the selection and the saved id, so selectConnectionIfUnset then takes
        // effect.
        assertTrue(connections.selectConnection(null))
        assertNull(connections.selectedFlow.value)
        assertNull(config.selectedConnectionId())
        assertTrue(connections.selectConnectionIfUnset(LocalConnection.ID))
        assertEquals(LocalConnection.ID, connections.selectedFlow.value?.id)
    }

    @Test
    fun agentLookupPrefersTheSelectionAndTreatsPlainServersAsOpenCode() {
        val connections = manager()
        val local = connections.findConnection(LocalConnection.ID)
        // Nothing selected: the first connection of that agent.
        assertSame(local, connections.findConnectionForAgent(AgentId.OPEN_CODE))
        // No connection here serves CODEX, so the lookup gives null.
        assertNull(connections.findConnectionForAgent(AgentId.CODEX))
        // A plain server without an agent serves OpenCode once it is selected.
        connections.selectConnection("desk")
        assertEquals("desk", connections.findConnectionForAgent(AgentId.OPEN_CODE)?.id)
        assertTrue(connections.connect(AgentId.OPEN_CODE))
        // connect returns false for an agent that no connection serves.
        assertFalse(connections.connect(AgentId.CLAUDE_CODE))
    }
}
