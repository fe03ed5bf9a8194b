/*
 * Checks the OpenCode clients against a LocalServer on loopback: each test registers canned
 * routes, calls a client or the protocol-detecting facade, and then checks both what comes back
 * and what the server recorded (query, Authorization header, body). The facade's tests cover how
 * the probe of /api/info and /global/health picks V1 or V2. The direct clients' tests cover error
 * messages, basic auth, prompt and command bodies, event-stream parsing for both protocols, paging
 * and typed form answers.
 */
package com.dalvaro.andcode.core.api

import com.dalvaro.andcode.data.connection.ConnectionProfile
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.Credentials
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

class OpenCodeApiTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own server, routes
     * and recorded calls; a later on() with the same method and path replaces the earlier route,
     * which probeRules relies on.
     */
    private val server = LocalServer()
    private val profile = ConnectionProfile(id = "p", name = "test", baseUrl = server.baseUrl)

    @After
    fun stop() = server.close()

    /**
     * The 10 s bound turns a request that never returns into a timeout failure instead of a hung
     * test run; aCommandWaitsForItsRun's 2 s gate fits well inside it.
     */
    private fun <T> run(block: suspend () -> T): T = runBlocking { withTimeout(10_000) { block() } }

    /**
     * Returns the exception so callers can also check its message; any other exception type is not
     * caught and fails the test as it stands.
     */
    private fun expectApiError(status: Int, block: suspend () -> Unit): OpenCodeApiException {
        try {
            run(block)
        } catch (e: OpenCodeApiException) {
            assertEquals(status, e.statusCode)
            return e
        }
        // fail returns Unit to Kotlin, so the throw below gives this path the Nothing type that
        // the declared return type needs.
        fail("expected OpenCodeApiException($status)")
        throw AssertionError()
    }

    // Job 53: the app lists sessions through the protocol-detecting facade.
    @Test
    fun facadeDetectsV1AndListsSessions() {
        // With /api/info answering 404 the facade falls back to the legacy health check, which is
        // what makes it settle on V1 here.
        server.on("GET", "/api/info", 404, "")
        server.on("GET", "/global/health", 200, """{"healthy":true,"version":"1.4.2"}""")
        server.on("GET", "/session", 200, """[{"id":"s1","title":"Fix","parentID":"s0","time":{"created":5}}]""")
        val api = ProtocolDetectingOpenCodeApi(profile)

        val sessions = run { api.sessions("/work") }

        assertEquals(listOf(OpenCodeSession(id = "s1", parentId = "s0", title = "Fix", time = OpenCodeTime(created = 5))), sessions)
        assertEquals(OpenCodeProtocol.V1, api.protocol)
        // The directory argument travels as a query parameter with its slash percent-encoded.
        assertEquals("directory=%2Fwork", server.calls.last().query)
    }

    @Test
    fun probeRules() {
        // A string version from /api/info is enough for the facade to report health from it
        // directly.
        server.on("GET", "/api/info", 200, """{"version":"2.3.0"}""")
        assertEquals(OpenCodeHealth(true, "2.3.0"), run { ProtocolDetectingOpenCodeApi(profile).health() })

        // A numeric version is not V2; the legacy health check decides.
        server.on("GET", "/api/info", 200, """{"version":2}""")
        server.on("GET", "/global/health", 200, """{"healthy":true,"version":"1.0.0"}""")
        val numeric = ProtocolDetectingOpenCodeApi(profile)
        assertEquals(OpenCodeHealth(true, "1.0.0"), run { numeric.health() })
        assertEquals(OpenCodeProtocol.V1, numeric.protocol)

        // An auth-gated V2 server is V2 but reports 401.
        server.on("GET", "/api/info", 401, """{"_tag":"UnauthorizedError"}""")
        val gated = ProtocolDetectingOpenCodeApi(profile)
        expectApiError(401) { gated.health() }
        assertEquals(OpenCodeProtocol.V2, gated.protocol)

        // Other statuses count as V1 only for a major version 1.
        server.on("GET", "/api/info", 500, "")
        // The leading space and "v" in " v1.9" still read as major version 1, so a 500 probe falls
        // back to V1.
        server.on("GET", "/global/health", 200, """{"healthy":true,"version":" v1.9"}""")
        assertEquals(OpenCodeProtocol.V1, ProtocolDetectingOpenCodeApi(profile).also { run { it.health() } }.protocol)
        server.on("GET", "/global/health", 200, """{"healthy":true,"version":"10.0"}""")
        // Major version 10 is not 1, so the probe fails with the probe's status in the message and
        // the protocol stays null.
        val failed = ProtocolDetectingOpenCodeApi(profile)
        assertEquals("OpenCode probe failed (HTTP 500)", expectApiError(500) { failed.health() }.message)
        assertNull(failed.protocol)

        // A legacy health check that is not JSON fails with status 200.
        server.on("GET", "/api/info", 404, "")
        // "ok" is not JSON, so the exception carries the health check's own status of 200.
        server.on("GET", "/global/health", 200, "ok")
        expectApiError(200) { ProtocolDetectingOpenCodeApi(profile).health() }
    }

    @Test
    fun errorsAndAuthorization() {
        val client = OpenCodeApiClient(profile.copy(password = "secret", username = ""))
        // The server routes on the decoded URI path, so this key with a space matches however the
        // client encodes "a b".
        server.on("GET", "/session/a b", 500, """{"data":{"message":"database locked"}}""")
        val error = expectApiError(500) { client.session("a b") }
        // The error text comes from the body's data.message field.
        assertEquals("OpenCode request failed (HTTP 500): database locked", error.message)
        // A blank user means "opencode".
        assertEquals(Credentials.basic("opencode", "secret"), server.calls.last().authorization)

        // With no password in the default profile, no Authorization header is sent; the body
        // "true" is the abort result.
        server.on("POST", "/session/s1/abort", 200, "true")
        assertTrue(run { OpenCodeApiClient(profile).abortSession("s1") })
        assertNull(server.calls.last().authorization)
    }

    @Test
    fun promptCarriesTextAttachmentsAndModel() {
        // A 204 with an empty body makes the server send no response body at all.
        server.on("POST", "/session/s1/prompt_async", 204, "")
        val request = PromptRequest(
            text = "look",
            providerId = "anthropic",
            modelId = "sonnet",
            attachments = listOf(PromptAttachment("a.jpg", "image/jpeg", "data:image/jpeg;base64,AAA")),
        )
        run { OpenCodeApiClient(profile).promptAsync("s1", request) }

        val body = Json.parseToJsonElement(server.calls.last().body).jsonObject
        val parts = body.getValue("parts").jsonArray.map { it.jsonObject }
        // The text part comes before the file part; the attachment's data URL is passed through
        // unchanged as the file part's url.
        assertEquals(listOf("text", "file"), parts.map { it.getValue("type").jsonPrimitive.content })
        assertEquals("data:image/jpeg;base64,AAA", parts[1].getValue("url").jsonPrimitive.content)
        assertEquals("sonnet", body.getValue("model").jsonObject.getValue("modelID").jsonPrimitive.content)
        // No agent was given, so the body has no "agent" key.
        assertNull(body["agent"])
    }

    // Job 18: a slash command's call is answered once the command's run is over (a real model's run takes minutes), so it
    // waits past the client's read timeout; the server answers with the run's last message.
    @Test
    fun aCommandWaitsForItsRun() {
        val over = java.util.concurrent.CountDownLatch(1)
        // The latch holds the reply until the thread below counts it down after 2 s.
        server.on("POST", "/session/s1/command", 200, """{"info":{"id":"m2","sessionID":"s1","role":"assistant","time":{"created":1,"completed":2},"parentID":"m1"},"parts":[]}""", over)
        // The 1 s read timeout is shorter than that 2 s wait, so the test passes only if the
        // command call outlasts this client's read timeout.
        val client = OpenCodeApiClient(profile, okhttp3.OkHttpClient.Builder().readTimeout(1, java.util.concurrent.TimeUnit.SECONDS).build())
        kotlin.concurrent.thread { Thread.sleep(2000); over.countDown() }
        run { client.executeCommand("s1", "init", "") }
        assertEquals("init", Json.parseToJsonElement(server.calls.last().body).jsonObject.getValue("command").jsonPrimitive.content)
    }

    // OpenCode 1.19 answers /api/info with its web page and GET /config/providers with an object.
    @Test
    fun configProvidersOfARealV1Server() {
        // An HTML answer to /api/info does not count as V2, so the health check's version decides.
        server.on("GET", "/api/info", 200, "<!doctype html><html></html>")
        server.on("GET", "/global/health", 200, """{"healthy":true,"version":"1.19.5"}""")
        server.on(
            "GET", "/config/providers", 200,
            """{"providers":[{"id":"opencode","name":"OpenCode","source":"custom","env":[],"options":{},"models":{}},
                {"id":"standin","source":"config","models":{"echo":{"id":"echo"}}}],"default":{"opencode":"big-pickle","standin":"echo"}}""",
        )

        val providers = run { ProtocolDetectingOpenCodeApi(profile).configProviders() }

        // The second provider has no name, so its id stands in; each default model comes from the
        // "default" map.
        assertEquals(
            listOf(ConfiguredProvider("opencode", "OpenCode", "big-pickle", true), ConfiguredProvider("standin", "standin", "echo", true)),
            providers,
        )
    }

    @Test
    fun v1EventFrames() {
        // Seven data events: a comment line, a V1 event wrapped in directory and payload, one
        // event split over two data lines, a non-JSON frame, an abort error, an unhandled type and
        // a permission request.
        server.stream(
            "/global/event",
            """
            |: comment
            |data: {"type":"server.connected","properties":{}}
            |
            |data: {"directory":"/w","payload":{"type":"message.part.delta","properties":{"sessionID":"s","messageID":"m","partID":"p","field":"text","delta":"Hi"}}}
            |
            |data: {"type":"session.status",
            |data: "properties":{"sessionID":"s","status":{"type":"retry","attempt":2,"message":"rate limited"}}}
            |
            |data: not json
            |
            |data: {"type":"session.error","properties":{"sessionID":"s","error":{"name":"MessageAbortedError","data":{"message":"stop"}}}}
            |
            |data: {"type":"message.updated","properties":{}}
            |
            |data: {"type":"permission.updated","properties":{"id":"q","sessionID":"s","type":"bash","pattern":"ls"}}
            |
            |""".trimMargin(),
        )
        val events = run { OpenCodeApiClient(profile).events().toList() }

        assertEquals(OpenCodeEvent.ServerConnected, events[0])
        assertEquals(OpenCodeEvent.MessagePartDelta("s", "m", "p", "text", "Hi"), events[1])
        assertEquals(OpenCodeEvent.SessionStatusChanged("s", "retry", RunRetry(2, "rate limited")), events[2])
        val error = events[3] as OpenCodeEvent.SessionError
        assertTrue(error.isAbort)
        assertEquals("stop", error.message)
        assertEquals("message.updated", (events[4] as OpenCodeEvent.Unknown).type)
        // Metadata is cleared before comparing, so only id, session, type and the pattern list are
        // checked.
        assertEquals(PermissionRequest("q", "s", "bash", listOf("ls")), (events[5] as OpenCodeEvent.PermissionAsked).request.copy(metadata = emptyMap()))
        // Only the "not json" frame is dropped, so seven data events give six events.
        assertEquals(6, events.size)
    }

    @Test
    fun v2EventFramesAndPaging() {
        // V2 frames use "data" rather than "properties" and name the assistant message by
        // assistantMessageID.
        server.stream(
            "/api/event",
            """
            |data: {"type":"session.text.delta","data":{"assistantMessageID":"m","sessionID":"s","ordinal":1,"delta":"Hi"}}
            |
            |data: {"type":"session.execution.interrupted","data":{"sessionID":"s"}}
            |
            |""".trimMargin(),
        )
        val client = OpenCodeV2ApiClient(profile)
        val events = run { client.events().toList() }
        assertEquals(
            listOf(
                OpenCodeEvent.MessagePartDelta("s", "m", "m-text-1", "text", "Hi"),
                OpenCodeEvent.SessionError("s", null, "MessageAbortedError"),
                OpenCodeEvent.SessionIdle("s"),
            ),
            events,
        )

        // Pages follow the cursor until it repeats; the archive time falls back to the metadata.
        server.on("GET", "/api/session", 200, """{"data":[{"id":"a","metadata":{"andcode.archivedAt":9}}],"cursor":{"next":"c1"}}""")
        val sessions = run { client.sessions("/w") }
        assertEquals(listOf("a", "a"), sessions.map { it.id })
        // The session has no archive time of its own, so the andcode.archivedAt metadata value of
        // 9 supplies it.
        assertEquals(9L, sessions[0].time.archived)
        val queries = server.calls.filter { it.path == "/api/session" }.map { it.query.orEmpty() }
        assertEquals(2, queries.size)
        assertTrue(queries[0].contains("order=desc") && queries[0].contains("location%5Bdirectory%5D=%2Fw"))
        // The first request carries the order and the directory filter; the follow-up carries only
        // the cursor.
        assertTrue(!queries[1].contains("order=") && queries[1].contains("cursor=c1"))
    }

    @Test
    fun v2FormAnswersFollowFieldTypes() {
        server.on(
            "GET", "/api/form", 200,
            """{"data":[{"id":"f","sessionID":"s","fields":[
                {"key":"n","type":"integer"},{"key":"ok","type":"boolean"},
                {"key":"pick","type":"multiselect","options":[{"value":"r","label":"Red"}]},{"key":"skip","type":"string"}]}]}""",
        )
        server.on("POST", "/api/session/s/form/f/reply", 200, "{}")
        val client = OpenCodeV2ApiClient(profile)

        val question = run { client.pendingQuestions("/w") }.single()
        assertEquals("/w", question.directory)
        // Answers are given per field in order: " 3 " for the integer, "Yes" for the boolean, two
        // labels for the multiselect and nothing for the string field.
        run { client.answerQuestion("f", listOf(listOf(" 3 "), listOf("Yes"), listOf("Red", "blue"), emptyList()), "/w") }

        val answer = Json.parseToJsonElement(server.calls.last().body).jsonObject.getValue("answer") as JsonObject
        // " 3 " is trimmed to the number 3, "Yes" becomes true, the label "Red" maps to its option
        // value "r" while "blue" is kept as written, and the empty answer for "skip" leaves its
        // key out.
        assertEquals("""{"n":3,"ok":true,"pick":["r","blue"]}""", answer.toString())
    }
}
