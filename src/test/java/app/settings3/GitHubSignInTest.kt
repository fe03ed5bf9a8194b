/*
 * Runs FileNodeMapper's GitHub device-code sign-in against an in-process HttpServer on a loopback
 * port. The server's URL is passed as both the login and the API base. The server records each
 * request's path with its body, serves one fixed device code, and takes token replies from a
 * queue: pending, then a token, then an expired-token error once the queue is empty. It accepts
 * /user only with the issued token. The happy path calls pollDeviceCode, then fetchToken with the
 * code's values, then verifyAccount.
 */
package app.settings3

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import serialization.connection.AgentConfig
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

/** Job 37: GitHub sign-in by device code, token polling and account check. */
@RunWith(RobolectricTestRunner::class)
class GitHubSignInTest {
    /**
     * The handler runs on server threads while the test reads this list, so it is a concurrent
     * list.
     */
    private val bodies = CopyOnWriteArrayList<String>()
    /**
     * First poll gets authorization_pending, second gets the token; any later poll falls through
     * to expired_token.
     */
    private val tokenReplies = ArrayDeque(listOf("""{"error":"authorization_pending"}""", """{"access_token":"gho_abc","token_type":"bearer"}"""))
    /**
     * Port 0 lets the system choose a free port, read back through server.address.port.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { exchange ->
            bodies += exchange.requestURI.path + "?" + exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            // Replies depend only on the path; /user answers 200 only for the bearer token the
            // token reply issued, and 401 for anything else.
            val (status, body) = when (exchange.requestURI.path) {
                "/login/device/code" -> 200 to """{"device_code":"dev1","user_code":"ABCD-1234","verification_uri":"https://github.com/login/device","interval":1,"expires_in":60}"""
                "/login/oauth/access_token" -> 200 to synchronized(tokenReplies) { tokenReplies.removeFirstOrNull() ?: """{"error":"expired_token","error_description":"The code expired"}""" }
                "/user" -> if (exchange.requestHeaders.getFirst("Authorization") == "Bearer gho_abc") 200 to """{"login":"octo","name":null}""" else 401 to "{}"
                else -> 404 to "{}"
            }
            // The length is counted in characters, which matches the byte count because every
            // reply here is ASCII.
            exchange.sendResponseHeaders(status, body.length.toLong())
            exchange.responseBody.use { it.write(body.toByteArray()) }
            exchange.close()
        }
        // The server starts before the base URL below reads its port.
        start()
    }
    private val base = "http://127.0.0.1:${server.address.port}"
    private val config = AgentConfig(ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("github-test", Context.MODE_PRIVATE))
    private val signIn = FileNodeMapper(config, clientId = "client-1", loginUrl = base, apiUrl = base)

    /**
     * stop(0) closes the server without waiting for open exchanges.
     */
    @After
    fun stop() = server.stop(0)

    @Test
    fun deviceFlowGivesAVerifiedToken() {
        val code = signIn.pollDeviceCode()
        assertEquals("ABCD-1234", code.userCode)
        // The interval comes from the device-code reply's "interval":1.
        assertEquals(1L, code.intervalSeconds)
        // The first recorded request is the device-code request, and its body must carry the
        // client id.
        assertTrue(bodies.first().contains("client_id=client-1"))

        // The first poll gets authorization_pending, so the token can only come from a later poll.
        val token = signIn.fetchToken(code.deviceCode, code.intervalSeconds, code.expiresInSeconds)
        assertEquals("gho_abc", token)
        // The token request form must carry the device code and a grant_type beginning with "urn".
        assertTrue(bodies.any { it.contains("device_code=dev1") && it.contains("grant_type=urn") })

        val account = signIn.verifyAccount(token)
        assertEquals("octo", account?.login)
        assertNull(account?.name)
        // A verified account also has its login stored in the config's preferences under
        // "github_login".
        assertEquals("octo", config.prefs.getString("github_login", null))
        // Any other token gets a 401 from /user, which verifyAccount turns into null.
        assertNull(signIn.verifyAccount("wrong"))
    }

    @Test
    fun failuresEndThePolling() {
        // With the queue empty, every poll gets expired_token, and the error_description becomes
        // the exception's message.
        tokenReplies.clear()
        try {
            signIn.fetchToken("dev1", 1, 60)
            fail("an expired code must fail")
        } catch (e: IOException) {
            assertEquals("The code expired", e.message)
        }
        try {
            // A mapper built with only the config has no client id and fails with a configuration
            // message.
            FileNodeMapper(config).pollDeviceCode()
            fail("sign-in without a client id must fail")
        } catch (e: IOException) {
            assertEquals("GitHub sign-in is not configured", e.message)
        }
    }
}
