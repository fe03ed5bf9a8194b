/*
 * Checks that the catalog store, built over a connection manager with one saved server marked as
 * selected, loads that server's sessions, agents, workspaces and providers into its state. It also
 * checks that a refresh fills the list of sessions across all connections. Each test registers
 * canned replies on a local HTTP server before calling store(). store() then writes the connection
 * profile into shared preferences, and only after that builds the connection manager, so the
 * manager starts with that server selected. The provider reply is the one endpoint the two cases
 * vary, so each test registers it itself. The provider cache lives in the same preferences, which
 * lets a catalog stored before the store starts be read by it.
 */
package app.session4

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.agent.status.ConnectionManager
import app.runtime.LocalConnection
import com.dalvaro.andcode.core.api.LocalServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import serialization.connection.AgentConfig

/** Job 3: the drawer's session list comes from the catalog of the selected and of every connection. */
@RunWith(RobolectricTestRunner::class)
class CatalogStoreTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val server = LocalServer()
    /**
     * SupervisorJob keeps one failing child coroutine from cancelling the others. stop() cancels
     * the scope so the store's background work does not outlive the test.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val prefs = context.getSharedPreferences("catalog-store-test", Context.MODE_PRIVATE)

    @After
    fun stop() {
        scope.cancel()
        server.close()
    }

    /**
     * Each test body runs blocking under a 20-second limit, so a state that never arrives fails
     * with a timeout instead of hanging the suite.
     */
    private fun <T> run(block: suspend () -> T): T = runBlocking { withTimeout(20_000) { block() } }

    private fun store(): CatalogStore {
        // A 404 on /api/info alongside a healthy /global/health is the reply pair given to
        // connection setup here. The health version 1.4.2 is the version the cached provider
        // catalog is later expected to carry.
        server.on("GET", "/api/info", 404, "")
        server.on("GET", "/global/health", 200, """{"healthy":true,"version":"1.4.2"}""")
        // Session "new" was updated at 30 and "old" was created at 10. The store's state lists new
        // before old, while runtimeSessions lists old before new, so the two orderings are told
        // apart.
        server.on(
            "GET", "/session", 200,
            """[{"id":"new","title":"Newer","time":{"created":5,"updated":30}},{"id":"old","title":"Older","time":{"created":10}}]""",
        )
        server.on("GET", "/agent", 200, """[{"name":"build","mode":"primary"}]""")
        server.on("GET", "/path", 200, """{"directory":"/work/app"}""")
        // The entry with worktree /work/lib is expected to follow the /path directory /work/app in
        // the workspace list, while "global", which has no worktree, does not appear.
        server.on("GET", "/project", 200, """[{"id":"global"},{"id":"p1","worktree":"/work/lib","name":"Lib"}]""")
        // The profiles are committed synchronously before ConnectionManager is built, so it reads
        // "desk" as both the only connection and the selected one.
        val config = AgentConfig(prefs)
        prefs.edit()
            .putString("connections", """[{"id":"desk","name":"Desk","baseUrl":"${server.baseUrl}"}]""")
            .putString("selected_connection", "desk")
            .commit()
        val connections = ConnectionManager(config, LocalConnection(context), emptyList())
        return CatalogStore(connections, scope, ProviderCatalogCache(prefs), MessageSet(context))
    }

    @Test
    fun selectedServerSessionsAndEveryConnectionsListLoad() = run {
        server.on("GET", "/provider", 200, """{"all":[{"id":"anthropic"}],"default":{},"connected":["anthropic"]}""")
        val catalog = store()

        // Waits for the first emission with desk as runtime and sessions loaded, because earlier
        // emissions can still be empty or lack the runtime.
        val state = catalog.state.first { it.runtime?.id == "desk" && it.sessions.isNotEmpty() }
        assertNull(state.error)
        assertEquals(listOf("new", "old"), state.sessions.map { it.id })
        assertEquals(listOf("build"), state.agents.map { it.name })
        assertEquals(listOf("/work/app", "/work/lib"), state.workspaces.map { it.path })
        assertEquals(listOf("anthropic"), state.providers.connected)

        // The on-device runtime is not running: its list is empty and the server's still shows,
        // oldest first.
        catalog.refresh()
        // first { isNotEmpty } skips any empty emission, such as the one left by the stopped
        // on-device runtime.
        val listed = catalog.runtimeSessions.first { it.isNotEmpty() }
        assertEquals(listOf("desk" to "old", "desk" to "new"), listed.map { it.runtimeId to it.session.id })
        // A catalog with connected providers is kept for the next start, under the server's version.
        assertEquals("1.4.2", ProviderCatalogCache(prefs).getProviderById("desk")?.version)
    }

    @Test
    fun emptyProviderRefreshKeepsTheCachedCatalogAndReportsFailures() = run {
        server.on("GET", "/provider", 500, """{"data":{"message":"provider list broken"}}""")
        server.on("GET", "/agent", 200, "[]")
        val cache = ProviderCatalogCache(prefs)
        // The catalog is cached under "desk" before the store exists, so it is available from the
        // store's first state.
        val known = com.dalvaro.andcode.core.api.ProviderCatalog(connected = listOf("openai"))
        cache.storeCatalog("desk", "1.4.2", known)
        val catalog = store()

        // The stored catalog shows at once and stays when the server's provider list fails.
        val state = catalog.state.first { it.runtime?.id == "desk" && it.error != null }
        assertEquals(listOf("openai"), state.providers.connected)
        assertEquals(true, state.error?.contains("provider list broken"))
        assertEquals(listOf("new", "old"), state.sessions.map { it.id })
    }
}
