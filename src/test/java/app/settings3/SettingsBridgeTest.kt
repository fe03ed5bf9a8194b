package app.settings3

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.runtime.McpConfigStore
import app.settings2.SettingsRepository
import app.settings2.SettingsStore
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import preferences.SettingsPreferences
import java.io.File

/** Job 49: agents read and change app settings and MCP servers through request files. */
@RunWith(RobolectricTestRunner::class)
class SettingsBridgeTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val store = SettingsStore(SettingsPreferences.open(context))
    private val root = File(context.filesDir, "runtime").apply { deleteRecursively(); mkdirs() }
    private val bridge = SettingsBridge(root, SettingsRepository(store), McpConfigStore { listOf(root) })
    private val bridgeDir = File(root, ".and-code/settings-bridge")

    private fun request(op: String, args: JSONObject = JSONObject(), createdAt: Long = System.currentTimeMillis()): JSONObject {
        val id = "r" + System.nanoTime()
        File(bridgeDir, "pending").apply { mkdirs() }.resolve("$id.json")
            .writeText(JSONObject().put("op", op).put("args", args).put("createdAtMs", createdAt).toString())
        bridge.processPendingRequests()
        assertFalse(File(bridgeDir, "pending/$id.json").exists())
        return JSONObject(File(bridgeDir, "responses/$id.json").readText())
    }

    private fun set(key: String, value: Any?) = request("set", JSONObject().put("key", key).put("value", value ?: JSONObject.NULL))

    @Test
    fun setChangesTheStoredSettingAndReportsIt() {
        val response = set("theme", "light")
        assertTrue(response.getBoolean("ok"))
        val applied = response.getJSONObject("data").getJSONArray("applied").getJSONObject(0)
        assertEquals("light", applied.getString("value"))
        assertEquals("dark", applied.getString("default"))
        assertEquals("light", store.settingsFlow.value.theme)
        assertEquals("light", SettingsPreferences.open(context).sharedPreferences.getString("theme", null))
    }

    @Test
    fun valuesAreCheckedBeforeAnythingIsWritten() {
        // Protected settings stay with the user.
        val protected = set("autoAcceptPermissions", true)
        assertFalse(protected.getBoolean("ok"))
        assertTrue(protected.getString("error").startsWith("autoAcceptPermissions is read-only for agents."))
        assertFalse(store.settingsFlow.value.autoAcceptPermissionsEnabled)
        // Whole numbers within range, enum options and booleans given as text.
        assertEquals("uiFontSize must be a whole number", set("uiFontSize", 14.5).getString("error"))
        assertEquals("uiFontSize must be between 12 and 22", set("uiFontSize", 30).getString("error"))
        assertEquals("ttsSpeechRate must be between 0.5 and 2", set("ttsSpeechRate", 2.1).getString("error"))
        assertEquals("sendBehavior must be one of: interrupt, queue", set("sendBehavior", "later").getString("error"))
        assertTrue(set("enterToSend", "TRUE").getBoolean("ok"))
        assertTrue(store.settingsFlow.value.enterToSend)
        // One bad value rejects the whole batch.
        val batch = request("setMany", JSONObject().put("values", JSONObject().put("codeFontSize", 14).put("theme", "neon")))
        assertFalse(batch.getBoolean("ok"))
        assertEquals(12, store.settingsFlow.value.codeFontSize)
        assertEquals("unknown setting: nope (call settings_list for the available keys)", set("nope", 1).getString("error"))
    }

    @Test
    fun nullableSettingsClearAndResetRestoresTheDefault() {
        assertTrue(set("selectedModel", "anthropic/claude-sonnet-4").getBoolean("ok"))
        assertEquals("anthropic", store.settingsFlow.value.selectedProviderId)
        assertEquals("claude-sonnet-4", store.settingsFlow.value.selectedModelId)
        assertTrue(set("selectedModel", null).getBoolean("ok"))
        assertNull(store.settingsFlow.value.selectedModel)
        assertFalse(set("selectedModel", "no-slash").getBoolean("ok"))
        assertFalse(set("theme", null).getBoolean("ok"))

        set("wakeWordSensitivity", 0.25)
        assertEquals(0.25f, store.settingsFlow.value.wakeWordSensitivity)
        assertTrue(request("reset", JSONObject().put("key", "wakeWordSensitivity")).getBoolean("ok"))
        assertEquals(0.7f, store.settingsFlow.value.wakeWordSensitivity)
    }

    @Test
    fun listSettingsAreMergedAndSecretsAreNotEchoed() {
        set("hiddenModelKeys", JSONArray(listOf("a/x", " b/y ")))
        val merged = request("updateList", JSONObject().put("key", "hiddenModelKeys").put("remove", JSONArray(listOf("a/x"))).put("add", JSONArray(listOf("c/z"))))
        assertTrue(merged.getBoolean("ok"))
        assertEquals(setOf("b/y", "c/z"), store.settingsFlow.value.hiddenModels)

        set("ttsOpenAiApiKey", "sk-secret")
        val secret = request("get", JSONObject().put("key", "ttsOpenAiApiKey")).getJSONObject("data").getJSONObject("setting")
        assertTrue(secret.getBoolean("isSet"))
        assertTrue(secret.isNull("value"))
        assertFalse(secret.toString().contains("sk-secret"))

        val voice = request("list", JSONObject().put("category", "voice")).getJSONObject("data").getJSONArray("settings")
        assertTrue((0 until voice.length()).all { voice.getJSONObject(it).getString("category") == "voice" })
        assertFalse(request("list", JSONObject().put("category", "colours")).getBoolean("ok"))
    }

    @Test
    fun staleAndMalformedRequestsGetAnErrorResponse() {
        val expired = request("get", JSONObject().put("key", "theme"), createdAt = System.currentTimeMillis() - 96_000L)
        assertEquals("Request expired before the AndCode app could handle it", expired.getString("error"))
        File(bridgeDir, "pending/bad.json").apply { parentFile!!.mkdirs() }.writeText("{not json")
        bridge.processPendingRequests()
        assertEquals("Malformed request", JSONObject(File(bridgeDir, "responses/bad.json").readText()).getString("error"))
    }

    @Test
    fun mcpServersAreWrittenIntoEachAgentsConfig() {
        val added = request("mcpAdd", JSONObject().put("name", "fs").put("command", JSONArray(listOf("npx", "-y", "server-fs"))).put("env", JSONObject().put("ROOT", "/workspace")))
        assertTrue(added.getBoolean("ok"))
        val opencode = JSONObject(File(root, "root/.config/opencode/opencode.json").readText()).getJSONObject("mcp").getJSONObject("fs")
        assertEquals("local", opencode.getString("type"))
        assertEquals(JSONArray(listOf("npx", "-y", "server-fs")).toString(), opencode.getJSONArray("command").toString())
        val claude = JSONObject(File(root, "root/.claude.json").readText()).getJSONObject("mcpServers").getJSONObject("fs")
        assertEquals("npx", claude.getString("command"))
        assertEquals("/workspace", claude.getJSONObject("env").getString("ROOT"))

        val listed = request("mcpList").getJSONObject("data").getJSONArray("servers").getJSONObject(0)
        assertEquals("fs", listed.getString("name"))
        assertEquals(3, listed.getJSONArray("agents").length())

        assertFalse(request("mcpAdd", JSONObject().put("name", "and-code-settings").put("url", "https://x.test")).getBoolean("ok"))
        assertFalse(request("mcpAdd", JSONObject().put("name", "both").put("url", "https://x.test").put("command", JSONArray(listOf("a")))).getBoolean("ok"))

        val removed = request("mcpRemove", JSONObject().put("name", "fs").put("agents", JSONArray(listOf("claude"))))
        assertEquals(1, removed.getJSONObject("data").getInt("configFilesChanged"))
        assertFalse(JSONObject(File(root, "root/.claude.json").readText()).getJSONObject("mcpServers").has("fs"))
        assertTrue(JSONObject(File(root, "root/.config/opencode/opencode.json").readText()).getJSONObject("mcp").has("fs"))
    }

    @Test
    fun anAgentsMcpAddThroughTheBridgeProgramGoesOnlyToTheAgentsItNames() {
        // The agent runs the bundled program and fills mcp_add's arguments from the schema it lists.
        val script = File(context.cacheDir, "and-code-mcp").apply { writeBytes(context.assets.open("and-code-mcp-bridge.js").use { it.readBytes() }) }
        val builder = ProcessBuilder("node", script.path, "and-code-settings")
        builder.environment()["AND_CODE_SETTINGS_BRIDGE"] = bridgeDir.path
        val process = builder.start()
        try {
            val input = process.outputStream.bufferedWriter()
            val output = process.inputStream.bufferedReader()
            fun call(message: JSONObject): JSONObject {
                input.write(message.put("jsonrpc", "2.0").toString() + "\n")
                input.flush()
                val deadline = System.currentTimeMillis() + 10_000
                while (!output.ready() && System.currentTimeMillis() < deadline) {
                    bridge.processPendingRequests()
                    Thread.sleep(50)
                }
                return JSONObject(output.readLine())
            }
            val tools = call(JSONObject().put("id", 1).put("method", "tools/list")).getJSONObject("result").getJSONArray("tools")
            val properties = (0 until tools.length()).map { tools.getJSONObject(it) }.single { it.getString("name") == "mcp_add" }
                .getJSONObject("inputSchema").getJSONObject("properties")
            val targets = properties.keys().asSequence().single { it != "command" && properties.getJSONObject(it).optString("type") == "array" }
            val arguments = JSONObject().put("name", "docs").put("url", "https://docs.test/mcp").put(targets, JSONArray(listOf("claude")))
            val result = call(JSONObject().put("id", 2).put("method", "tools/call").put("params", JSONObject().put("name", "mcp_add").put("arguments", arguments)))
            assertFalse(result.getJSONObject("result").getBoolean("isError"))
        } finally {
            process.destroy()
        }
        assertTrue(JSONObject(File(root, "root/.claude.json").readText()).getJSONObject("mcpServers").has("docs"))
        assertFalse(File(root, "root/.config/opencode/opencode.json").exists())
    }
}
