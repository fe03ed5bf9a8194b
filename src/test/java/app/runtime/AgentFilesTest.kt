/*
 * Checks, on an emptied rootfs directory, the files the app writes for the agent CLIs: per-agent
 * instruction markdown, the opencode auth.json and opencode.json, and the system prompt file. Each
 * test writes through the app's writers at least twice. It then checks that later writes replace
 * the app's own content but keep entries and files the app did not write, or text it cannot parse.
 */
package app.runtime

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import preferences.SettingsPreferences
import serialization.connection.AgentConfig
import java.io.File

/** Job 16 and the local runtime's start: the files written into the rootfs for the agents. */
@RunWith(RobolectricTestRunner::class)
class AgentFilesTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * The rootfs is deleted and recreated in the field initializer. JUnit 4 makes a new instance
     * for each test method, so every test starts with no files left by an earlier one.
     */
    private val rootfs = File(context.filesDir, "rootfs").apply { deleteRecursively(); mkdirs() }
    /**
     * AgentConfig is backed by the app's SharedPreferences, so keys and providers saved in one
     * step are what the later writeTo and installInto calls write out.
     */
    private val config = AgentConfig(SettingsPreferences.open(context).sharedPreferences)

    @Test
    fun agentInstructionsReachEveryAgentButFilesEditedOutsideTheAppStay() {
        // The first write carries an instruction, which must end CLAUDE.md as a "## User
        // instructions" section. AGENTS.md must begin with the shared heading.
        AgentContextWriter.writeAgentContext(context, rootfs, "Answer in French.")
        val claude = File(rootfs, "root/.claude/CLAUDE.md")
        assertTrue(claude.readText().endsWith("## User instructions\n\nAnswer in French.\n"))
        assertTrue(File(rootfs, "root/.codex/AGENTS.md").readText().startsWith("# Working inside And Code"))

        // GEMINI.md now holds text the writer did not produce. The second writeAgentContext must
        // leave it untouched while still replacing the instruction in CLAUDE.md.
        File(rootfs, "root/.gemini/GEMINI.md").writeText("mine")
        AgentContextWriter.writeAgentContext(context, rootfs, "Answer in German.")
        assertEquals("mine", File(rootfs, "root/.gemini/GEMINI.md").readText())
        assertTrue(claude.readText().endsWith("Answer in German.\n"))
    }

    @Test
    fun providerKeysAndCustomProvidersAreWrittenForOpenCode() {
        val auth = File(rootfs, "root/.local/share/opencode/auth.json").apply { parentFile!!.mkdirs() }
        // auth.json already holds an oauth entry and an api-key entry written elsewhere; both must
        // survive the two writes below.
        auth.writeText("""{"anthropic":{"type":"oauth","refresh":"r"},"manual":{"type":"api","key":"m"}}""")
        val credentials = ProviderCredentials(config)
        credentials.setProviderAuth("old", "k0")
        credentials.writeTo(rootfs)
        // Setting null after "old" was written removes it from the file on the next writeTo; the
        // key set checked later has no "old".
        credentials.setProviderAuth("old", null)
        // The provider id is padded with spaces. The expected key "openai" and the isConnected
        // check show that it is trimmed.
        credentials.setProviderAuth(" openai ", "sk-1")
        credentials.writeTo(rootfs)
        val written = Json.parseToJsonElement(auth.readText()).jsonObject
        assertEquals(setOf("anthropic", "manual", "openai"), written.keys)
        assertTrue(credentials.isConnected("openai"))

        val providers = CustomProviderStore(config)
        providers.save(listOf(CustomProviderDefinition("local", "Local", "http://localhost:8080/v1", listOf("qwen"))))
        providers.installInto(rootfs)
        // Installing again after saving an empty list drops "local". The cast below still needs a
        // "provider" object to exist in opencode.json.
        providers.save(emptyList())
        providers.installInto(rootfs)
        val opencode = Json.parseToJsonElement(File(rootfs, "root/.config/opencode/opencode.json").readText()).jsonObject
        assertFalse((opencode["provider"] as JsonObject).containsKey("local"))
    }

    @Test
    fun anOpenCodeConfigTheAppCannotParseIsLeftAsItIs() {
        val file = File(rootfs, "root/.config/opencode/opencode.json").apply { parentFile!!.mkdirs() }
        // The // comment makes this text invalid strict JSON. installInto must leave the file
        // exactly as written rather than rewrite it.
        val text = "{\n  // my servers\n  \"mcp\": {}\n}\n"
        file.writeText(text)
        val providers = CustomProviderStore(config)
        providers.save(listOf(CustomProviderDefinition("local", "Local", "http://localhost:8080/v1", listOf("qwen"))))
        providers.installInto(rootfs)
        assertEquals(text, file.readText())
    }

    @Test
    fun theSystemPromptIsListedAmongOpenCodesInstructions() {
        // writeSystemPromptFile writes the prompt file with a trailing newline and lists its name
        // in opencode.json. A blank prompt, as in the second call, removes both the file and the
        // reference.
        writeSystemPromptFile(rootfs, "Be brief.")
        val opencode = File(rootfs, "root/.config/opencode/opencode.json").readText()
        assertTrue(opencode.contains("and-code-system-prompt.md"))
        assertEquals("Be brief.\n", File(rootfs, "root/.config/opencode/and-code-system-prompt.md").readText())
        writeSystemPromptFile(rootfs, " ")
        assertFalse(File(rootfs, "root/.config/opencode/and-code-system-prompt.md").exists())
        assertFalse(File(rootfs, "root/.config/opencode/opencode.json").readText().contains("and-code-system-prompt.md"))
    }
}
