/*
 * Drives the Claude permission bridge through its files. Each test writes a request JSON under
 * root/.and-code/claude-permission/requests in the runtime's rootfs, reads it back through
 * bridge.pending(), answers it, and parses the JSON the bridge leaves under responses. Permission
 * requests become permission prompts whose pattern is the command. AskUserQuestion requests become
 * question prompts instead. A missing claude binary shows up as a failed checkHealth.
 */
package app.runtime

import com.dalvaro.andcode.AndCodeApplication
import androidx.test.core.app.ApplicationProvider
import app.agent.status.PermissionMode
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Job 52: the Claude hook's requests are shown as permissions or questions and answered by file. */
@RunWith(RobolectricTestRunner::class)
class ClaudePermissionBridgeTest {
    private val app = ApplicationProvider.getApplicationContext<AndCodeApplication>()
    /**
     * Emptying the rootfs when the test instance is built removes request and response files left
     * by an earlier test; every path below lies under it.
     */
    private val rootfs = app.codexClient.rootfs.apply { deleteRecursively(); mkdirs() }
    private val provider = app.claudeCodeController
    private val bridge = provider.bridge
    private val base = File(rootfs, "root/.and-code/claude-permission")

    private fun hookWrites(id: String, kind: String, tool: String, input: String) {
        // The hook's format is written by hand: version 1, the id used both as file name and as
        // requestId, and session s1. toolInput is spliced in as raw JSON, so callers must pass
        // valid JSON.
        File(base, "requests").apply { mkdirs() }.resolve("$id.json").writeText(
            """{"v":1,"kind":"$kind","requestId":"$id","androidSessionId":"s1","toolName":"$tool","toolInput":$input,"permissionLabel":"","createdAtMs":1}""",
        )
    }

    /**
     * Parses the reply the bridge wrote for id with the bridge's own Json instance; it throws if
     * no response file exists yet.
     */
    private fun response(id: String) = bridge.json.parseToJsonElement(File(base, "responses/$id.json").readText()).jsonObject

    @Test
    fun allowingForGoodAnswersAndKeepsARuleForTheCommand() {
        hookWrites("p1", "permission", "Bash", """{"command":"git status --short"}""")
        val pending = bridge.pending().single()
        val request = bridge.toPermissionRequest(pending)
        assertEquals("Bash", request.permission)
        assertEquals(listOf("git status --short"), request.patterns)
        // A permission request does not also count as a question, so toQuestionRequest gives null
        // for it.
        assertNull(bridge.toQuestionRequest(pending))

        // The chat answers through the runtime's SessionClient.
        assertTrue(runBlocking { provider.replyPermission("s1", "p1", PermissionMode.ALWAYS, false) })
        assertEquals("allow", (response("p1")["decision"] as JsonPrimitive).content)
        // ALWAYS keeps a rule of the tool plus the command's first word: for git status --short
        // the prompt's pattern is the full command, but the rule is AlwaysRule("Bash", "git").
        assertEquals(listOf(AlwaysRule("Bash", "git")), bridge.alwaysRules().rules)
        assertTrue(bridge.pending().isEmpty())
        // Once answered, the request leaves pending, and a second reply to the same id returns
        // false.
        assertFalse(bridge.reply("p1", PermissionMode.ONCE, remember = false))
    }

    // The catalog and the schedules take a missing Claude Code (no runtime here) as a failed health check.
    @Test
    fun aMissingClaudeCodeFailsItsHealthCheck() {
        assertEquals("Claude Code is not installed", runBlocking { provider.checkHealth() }.exceptionOrNull()?.message)
    }

    @Test
    fun declinedRequestsAreDeniedWithoutARule() {
        hookWrites("p2", "permission", "Write", """{"file_path":"/workspace/a.txt"}""")
        // remember = true is passed on purpose: a REJECT still stores no rule.
        bridge.reply("p2", PermissionMode.REJECT, remember = true)
        assertEquals("deny", (response("p2")["decision"] as JsonPrimitive).content)
        assertTrue(bridge.alwaysRules().rules.isEmpty())
    }

    @Test
    fun questionsAreAnsweredWithTheSelectedOptions() {
        hookWrites("q1", "question", "AskUserQuestion",
            """{"questions":[{"question":"Which branch?","header":"Branch","multiSelect":true,"options":[{"label":"main"},{"label":"dev"}]}]}""")
        val question = bridge.toQuestionRequest(bridge.pending().single())!!
        assertEquals("Which branch?", question.questions.single().question)
        // multiSelect true in the hook's input shows up as multiple on the question.
        assertTrue(question.questions.single().multiple)

        assertTrue(runBlocking { provider.answerQuestion("q1", listOf(listOf("main", "dev")), null) })
        val answers = response("q1")["updatedInput"]!!.jsonObject["answers"] as JsonObject
        // The labels chosen in a multi-select question are joined with ", " and stored in
        // updatedInput.answers under the question text, so [main, dev] becomes "main, dev".
        assertEquals("main, dev", (answers["Which branch?"] as JsonPrimitive).content)
        // Resolving an id that has no request file reports false instead of throwing.
        assertFalse(ResolvePendingRequest(provider, "missing", emptyList()).resolve())
    }
}
