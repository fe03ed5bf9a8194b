/*
 * Feeds Claude Code stream-json lines one at a time into StreamParserState and checks three
 * things: the transcript that ClaudeTranscripts stores for session s1, the events handed to the
 * callback, and the Claude session id given to the last lambda. A turn runs from a system line
 * through streamed deltas, the full assistant message and tool results in a user line, to a
 * closing result line. The result line marks the parser completed and ends the session's activity,
 * with an idle event or an error. A stored transcript that fails to decode is moved aside before
 * the parser writes over it.
 */
package app.runtime

import com.dalvaro.andcode.core.api.OpenCodeEvent
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import java.nio.file.Files

/** Job 13: Claude Code's stream-json output becomes the session's transcript and events. */
class ClaudeStreamTest {
    /**
     * Transcripts live in a new temporary folder per test instance, so no messages for s1 exist
     * when a test starts.
     */
    private val transcripts = ClaudeTranscripts(Files.createTempDirectory("claude").toFile())
    private val events = ArrayList<OpenCodeEvent>()
    private var claudeSession: String? = null
    /**
     * Only the first argument of the last lambda, the Claude session id, is kept; the test checks
     * that the session_id c-1 reaches it.
     */
    private val parser = StreamParserState("s1", transcripts, { events.add(it) }, "sonnet") { id, _, _, _ -> claudeSession = id }

    /**
     * Reads a tool part's state status as text; it throws if the part has no state.
     */
    private fun status(part: com.dalvaro.andcode.core.api.OpenCodePart) = (part.state!!["status"] as JsonPrimitive).content

    @Test
    fun aTurnStreamsTextRunsAToolAndEnds() {
        parser.accept("""{"type":"system","session_id":"c-1","model":"claude-sonnet","slash_commands":["/review"]}""")
        parser.accept("""{"type":"stream_event","event":{"type":"message_start","message":{"id":"m1"}}}""")
        parser.accept("""{"type":"stream_event","event":{"type":"content_block_delta","delta":{"type":"text_delta","text":"Hel"}}}""")
        parser.accept("""{"type":"stream_event","event":{"type":"content_block_delta","delta":{"type":"text_delta","text":"lo"}}}""")
        // The full message reuses id m1 from message_start, and the transcript still ends with one
        // reply whose text is Hello rather than the deltas plus a second copy.
        parser.accept("""{"type":"assistant","message":{"id":"m1","content":[{"type":"text","text":"Hello"},{"type":"tool_use","id":"t1","name":"Bash","input":{"command":"ls"}}]}}""")
        // tool_use_id t1 ties the result to the Bash part, which is completed with output a.txt.
        parser.accept("""{"type":"user","message":{"content":[{"type":"tool_result","tool_use_id":"t1","content":"a.txt"}]}}""")
        parser.accept("""{"type":"result","subtype":"success","is_error":false,"session_id":"c-1"}""")

        assertEquals("c-1", claudeSession)
        val reply = transcripts.messages("s1").single()
        assertEquals("Hello", reply.parts.first { it.type == "text" }.text)
        val tool = reply.parts.first { it.type == "tool" }
        assertEquals("completed", status(tool))
        assertEquals("a.txt", (tool.state!!["output"] as JsonPrimitive).content)
        // Each text_delta line becomes one delta event, in order, while the transcript keeps only
        // the joined text.
        assertEquals(listOf("Hel", "lo"), events.filterIsInstance<OpenCodeEvent.MessagePartDelta>().map { it.delta })
        assertTrue(parser.completed)
        // The success result makes SessionIdle the final event.
        assertEquals(OpenCodeEvent.SessionIdle("s1"), events.last())
    }

    @Test
    fun aFailedTurnClosesOpenToolsAndReportsTheError() {
        parser.accept("""{"type":"assistant","message":{"id":"m2","content":[{"type":"tool_use","id":"t2","name":"Edit","input":{}}]}}""")
        // An error result closes the Edit tool the turn left open, which is the reply's only part.
        parser.accept("""{"type":"result","subtype":"error_max_turns","is_error":true,"result":"Too many turns"}""")

        val reply = transcripts.messages("s1").single()
        assertEquals("error", status(reply.parts.single()))
        // The tool the turn left open tells the turn's error.
        assertEquals("Too many turns", (reply.parts.single().state!!["error"] as JsonPrimitive).content)
        assertEquals("Too many turns", reply.info.error!!.message)
        // SessionError is second to last, so one more event follows it in a failed turn.
        assertEquals(OpenCodeEvent.SessionError("s1", "Too many turns"), events[events.size - 2])
    }

    @Test
    fun aTranscriptThatDoesNotDecodeIsKeptAsideNotOverwritten() {
        val dir = Files.createTempDirectory("claude").toFile()
        // Cut off in the middle of an object, this JSON cannot decode.
        val stored = """[{"info":{"id":"m0","sessionID":"s1","role":"user""""
        File(dir, "s1.json").writeText(stored)
        StreamParserState("s1", ClaudeTranscripts(dir), {}, "sonnet") { _, _, _, _ -> }
            .accept("""{"type":"assistant","message":{"id":"m1","content":[{"type":"text","text":"Hello"}]}}""")
        // The bytes are kept verbatim in s1.json.unreadable, so writing m1 does not destroy them.
        assertEquals(stored, File(dir, "s1.json.unreadable").readText())
    }
}
