/*
 * Tests, without Robolectric, the parsers that turn agent CLI output into the app's models.
 * CodexModels handles model lists, JsonRpcConnection matches replies to requests,
 * RuntimeUtils.parseRateLimits reads usage limits, and AgyStreamParser reads line-delimited
 * events. The JSON-RPC tests run sendRequest on a background dispatcher and poll the output stream
 * until the request line appears. They then feed server lines through handleLine in a chosen
 * order.
 */
package app.runtime

import com.dalvaro.andcode.core.api.OpenCodeEvent
import com.dalvaro.andcode.core.api.OpenCodeMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.ByteArrayOutputStream

/** Jobs 14 and 15: what Codex's app-server and Antigravity's CLI send becomes the app's models and replies. */
class AgentRuntimesTest {
    private val json = Json { ignoreUnknownKeys = true }

    @Test
    fun codexModelListBecomesTheOpenAiCatalogWithEffortsAndFastTier() {
        // The first model carries two efforts and a service tier that is also the default. The
        // second has only an id and isDefault. The asserts show that efforts become variant keys
        // and the default tier becomes an active speedMode.
        val list = json.parseToJsonElement("""{"data":[
            {"id":"gpt-5","displayName":"GPT-5","supportedReasoningEfforts":[{"reasoningEffort":"low"},{"reasoningEffort":"high"}],"serviceTiers":[{"id":"priority","name":"Fast"}],"defaultServiceTier":"priority"},
            {"id":"gpt-5-mini","isDefault":true}]}""").jsonObject
        // The boolean decides only the connected list: true gives ["openai"] and false gives an
        // empty one. The single provider is built either way.
        val catalog = CodexModels.parseProviders(list, true)
        val provider = catalog.providers.single()
        assertEquals("openai", provider.id)
        assertEquals(listOf("openai"), catalog.connected)
        val model = provider.models.getValue("gpt-5")
        assertEquals("GPT-5", model.name)
        assertEquals(setOf("low", "high"), model.variants.keys)
        assertEquals("priority", model.speedMode)
        assertTrue(model.speedModeActive)
        assertEquals(emptyList<String>(), CodexModels.parseProviders(list, false).connected)
    }

    @Test
    fun jsonRpcMatchesRepliesToRequestsAndRoutesServerMessages() = runBlocking {
        val sent = ByteArrayOutputStream()
        val notifications = ArrayList<String>()
        val requests = ArrayList<String>()
        val rpc = JsonRpcConnection(sent, { method, _ -> notifications.add(method) }, { _, method, _ -> requests.add(method) })
        // sendRequest suspends until a reply with its id arrives. Running it on
        // Dispatchers.Default leaves this runBlocking thread free to feed that reply.
        val reply = async(Dispatchers.Default) { rpc.sendRequest(null, "model/list") }
        // Polls until the request has been written, so its generated id can be read back from the
        // single trimmed JSON line.
        while (sent.size() == 0) Thread.sleep(5)
        val request = json.parseToJsonElement(sent.toString().trim()).jsonObject
        assertEquals("model/list", (request["method"] as JsonPrimitive).content)
        // A notification has a method and no id. It must go to the first callback and must not
        // complete the pending call.
        rpc.handleLine("""{"jsonrpc":"2.0","method":"turn/completed","params":{}}""")
        // A line with both an id and a method is a server request: it goes to the second callback
        // even though it has an id.
        rpc.handleLine("""{"jsonrpc":"2.0","id":"a","method":"item/commandExecution/requestApproval","params":{}}""")
        // The id is spliced in in its raw JSON form, so a string or numeric id matches unchanged.
        // Only this line completes the awaiting call.
        rpc.handleLine("""{"jsonrpc":"2.0","id":${request["id"]},"result":{"data":[]}}""")
        assertEquals(JsonObject(mapOf("data" to kotlinx.serialization.json.JsonArray(emptyList()))), reply.await())
        assertEquals(listOf("turn/completed"), notifications)
        assertEquals(listOf("item/commandExecution/requestApproval"), requests)
    }

    @Test
    fun jsonRpcRepliesWithANullResultAndANullErrorComplete() = runBlocking {
        val sent = ByteArrayOutputStream()
        val rpc = JsonRpcConnection(sent, { _, _ -> }, { _, _, _ -> })
        val reply = async(Dispatchers.Default) { rpc.sendRequest(null, "thread/archive") }
        while (sent.size() == 0) Thread.sleep(5)
        val id = json.parseToJsonElement(sent.toString().trim()).jsonObject["id"]
        // Both result and error are JSON null. The call must complete with an empty object rather
        // than fail or stay pending.
        rpc.handleLine("""{"jsonrpc":"2.0","id":$id,"result":null,"error":null}""")
        assertEquals(JsonObject(emptyMap()), reply.await())
    }

    @Test
    fun codexRateLimitsAreReadFromEitherShape() {
        // Limits keyed by id. primary's usedPercent of 130 is capped at 100, and its millisecond
        // resetsAt becomes 1_700_000_000 seconds. secondary uses snake_case keys and an ISO
        // timestamp that resolves to the same second. primary maps to fiveHour, secondary to
        // weekly, and limitName to the group label.
        val byId = RuntimeUtils.parseRateLimits(json.parseToJsonElement("""{"rateLimitsByLimitId":{"codex":{"limitName":"Plus",
            "primary":{"usedPercent":130,"resetsAt":1700000000000},"secondary":{"used_percent":12.5,"resets_at":"2023-11-14T22:13:20Z"}}}}""").jsonObject)!!
        val group = byId.groups.single()
        assertEquals("Plus", group.label)
        assertEquals(100f, group.fiveHour!!.usedPercent)
        assertEquals(1_700_000_000L, group.fiveHour!!.resetsAtEpochSeconds)
        assertEquals(1_700_000_000L, group.weekly!!.resetsAtEpochSeconds)
        // An empty rateLimits object yields null, not a group list with nothing in it.
        assertNull(RuntimeUtils.parseRateLimits(json.parseToJsonElement("""{"rateLimits":{}}""").jsonObject))
    }

    @Test
    fun antigravityStreamBuildsTheReplyAndEndsOpenTools() {
        val published = ArrayList<Pair<OpenCodeMessage, OpenCodeEvent?>>()
        // "flash" is the model id the reply reports, as asserted below, rather than the model
        // named by the init event. The callback receives each published reply with the event that
        // caused it.
        val parser = AgyStreamParser("s1", "flash") { reply, event -> published.add(reply to event) }
        parser.accept("""{"type":"init","session_id":"conv-9","model":"gemini-flash"}""")
        parser.accept("""{"type":"message","role":"assistant","content":"Looking","delta":true}""")
        parser.accept("""{"type":"message","role":"assistant","content":" now","delta":true}""")
        parser.accept("""{"type":"tool_use","tool_name":"run_shell","tool_id":"t1","parameters":{"command":"ls"}}""")
        parser.accept("""{"type":"tool_use","tool_name":"read_file","tool_id":"t2","parameters":{}}""")
        // Only t1 gets a result. Its "success" becomes "completed", while t2 is still open at
        // finish and is ended as "error".
        parser.accept("""{"type":"tool_result","tool_id":"t1","status":"success","output":"a.txt"}""")
        // A line that is not JSON is kept as text, appended on a new line after the streamed
        // deltas.
        parser.accept("not json")

        // finish(null) closes the reply without an error. The conversation id comes from the init
        // event's session_id.
        val reply = parser.finish(null)
        assertEquals("conv-9", parser.conversationId)
        assertEquals("Looking now\nnot json", reply.parts.first { it.type == "text" }.text)
        val tools = reply.parts.filter { it.type == "tool" }.associate { it.callId to (it.state!!["status"] as JsonPrimitive).content }
        assertEquals(mapOf("t1" to "completed", "t2" to "error"), tools)
        assertEquals("flash", reply.info.model!!.modelId)
        assertTrue(published.any { it.second is OpenCodeEvent.MessagePartDelta })
        assertNull(reply.info.error)

        val failed = AgyStreamParser("s1", null) { _, _ -> }
        // A result event with error status exposes the nested error message through error.
        failed.accept("""{"type":"result","status":"error","error":{"message":"quota"}}""")
        assertEquals("quota", failed.error)
    }
}
