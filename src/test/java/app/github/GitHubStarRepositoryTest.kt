/*
 * Tests a GitHub star repository and its client against a loopback HTTP server. The server answers
 * the repository lookup with a count of 42 and the starred check with whatever status the test
 * sets. The client reads the token from the shared preferences on every call. The repository runs
 * refreshes on an IO scope and reads time from the mutable now field, so tests move the clock by
 * editing now and wait on countFlow and thankYouFlow. Each request is logged as its path plus its
 * Authorization header, which lets tests count fetches and check the bearer token.
 */
package app.github

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import serialization.connection.AgentConfig
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

/** Job 5: the repository's star count and the user's star are fetched, cached and thanked once. */
@RunWith(RobolectricTestRunner::class)
class GitHubStarRepositoryTest {
    /**
     * Written on the server's handler thread and read on the test thread, so it uses a list that
     * tolerates concurrent access.
     */
    private val calls = CopyOnWriteArrayList<String>()
    /**
     * The status of the starred check: 204 yields starred = true, 404 yields false and 500 yields
     * null, as the tests below assert.
     */
    private var starredStatus = 204
    /**
     * Port 0 binds a free ephemeral port on loopback, and a backlog of 0 takes the system default.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { exchange ->
            calls += exchange.requestURI.path + " " + exchange.requestHeaders.getFirst("Authorization")
            // Any path other than these two gets 404, and the starred path never carries a body.
            val (status, body) = when (exchange.requestURI.path) {
                "/repos/example-user/and-code" -> 200 to """{"id":1,"stargazers_count":42}"""
                "/user/starred/example-user/and-code" -> starredStatus to ""
                else -> 404 to ""
            }
            // A length of -1 tells the exchange no body follows; body.length matches the byte
            // count only because these bodies are ASCII.
            exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.length.toLong())
            if (body.isNotEmpty()) exchange.responseBody.use { it.write(body.toByteArray()) }
            exchange.close()
        }
        start()
    }
    private val baseUrl = "http://127.0.0.1:${server.address.port}"
    private val prefs = AgentConfig(ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("star-test", Context.MODE_PRIVATE))
    /**
     * Milliseconds returned to the repository as its current time.
     */
    private var now = 1_000_000L
    private val client = GitHubStarClient({ prefs.gitHubToken() }, baseUrl = baseUrl)
    private val scope = CoroutineScope(Dispatchers.IO)
    private val repository = GitHubStarRepository(prefs, client, scope, { now })

    @After
    fun stop() = server.stop(0)

    /**
     * Blocks until countFlow emits a snapshot equal to expected; after 20 s the timeout throws and
     * fails the test.
     */
    private fun awaitSnapshot(expected: GitHubStarSnapshot) = runBlocking {
        withTimeout(20_000) { repository.countFlow.first { it == expected } }
    }

    @Test
    fun refreshFetchesCachesAndThanksOnce() {
        prefs.prefs.edit().putString("github_token", "gho_token").commit()
        // The flag is raised by hand, and the test's last assertion checks that the finished
        // refresh lowered it.
        repository.refreshing.set(true)
        repository.refresh(force = false)
        awaitSnapshot(GitHubStarSnapshot(42, true))
        assertTrue(calls.contains("/user/starred/example-user/and-code Bearer gho_token"))
        assertEquals(42, prefs.cachedStarCount())
        assertEquals(true, prefs.cachedStarred())
        // The thank-you is raised just after the snapshot is published.
        runBlocking { withTimeout(20_000) { repository.thankYouFlow.first { it } } }
        assertFalse(repository.refreshing.get())
    }

    @Test
    fun freshCacheIsReusedUntilItExpires() {
        repository.refresh(force = false)
        awaitSnapshot(GitHubStarSnapshot(42, null))
        // Without a token the starred state is never asked for.
        assertEquals(listOf("/repos/example-user/and-code null"), calls.toList())
        // The refresh job ends (a refresh while it runs does nothing).
        runBlocking { withTimeout(20_000) { while (scope.coroutineContext[kotlinx.coroutines.Job]!!.children.any()) kotlinx.coroutines.delay(20) } }

        // 21_599_000 ms is 1 s short of six hours (21_600_000), so the cached count still counts
        // as fresh and no request is made.
        now += 21_599_000L
        repository.refresh(force = false)
        assertEquals(1, calls.size)

        // Two more seconds put the cache at 21_601_000 ms old, past six hours, so this refresh
        // fetches again, asynchronously, hence the polling below.
        now += 2_000L
        repository.refresh(force = false)
        runBlocking { withTimeout(20_000) { while (calls.size < 2) kotlinx.coroutines.delay(20) } }
        assertEquals(2, calls.size)
    }

    @Test
    fun clientReportsUnstarredAndUnknown() {
        prefs.prefs.edit().putString("github_token", "gho_token").commit()
        starredStatus = 404
        assertEquals(GitHubStarSnapshot(42, false), client.fetch())
        starredStatus = 500
        assertNull(client.fetch().starred)
        // With the server gone both requests fail, and both fields come back null.
        server.stop(0)
        assertEquals(GitHubStarSnapshot(null, null), client.fetch())
    }
}
