package app.runtime

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/**
 * Keeps the app's bundled MCP servers (the settings, browser and schedule bridges) in the MCP
 * configs of the agents in the local rootfs ([McpConfigStore.configPaths]), and reads the servers
 * those configs list.
 */
class McpConfigWriter(private val manager: LocalRuntimeManager) {
    val context: Context get() = manager.context

    private val store = McpConfigStore { listOfNotNull(manager.environment.rootfs.takeIf { it.isDirectory }) }

    private val serversState = MutableStateFlow<Map<String, List<String>>>(emptyMap())

    /** Server names per agent ("opencode", "claude", "antigravity"), as last read. */
    val servers: StateFlow<Map<String, List<String>>> get() = serversState

    /** The config entry [client] takes for a local server started with [command]. */
    fun serverEntry(client: String, command: String): JSONObject {
        val parts = command.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }
        return when (client) {
            "opencode" -> JSONObject().put("type", "local").put("command", JSONArray(parts)).put("enabled", true)
            "claude" -> JSONObject().put("type", "stdio").put("command", parts.first()).put("args", JSONArray(parts.drop(1)))
            else -> JSONObject().put("command", parts.first()).put("args", JSONArray(parts.drop(1)))
        }
    }

    /**
     * Installs the bridge program into the rootfs and lists each bundled server in every agent's
     * config; other servers in those files stay as they are.
     */
    fun write() {
        val rootfs = manager.environment.rootfs
        if (!rootfs.isDirectory) return
        // The bridge is a Node.js program; without Node in the rootfs no agent could start it.
        if (!File(rootfs, "usr/bin/node").exists()) return
        val script = runCatching { context.assets.open(BRIDGE_ASSET).use { it.readBytes() } }.getOrNull() ?: return
        val program = File(rootfs, BRIDGE_PATH.removePrefix("/"))
        program.parentFile?.mkdirs()
        program.writeBytes(script)
        program.setExecutable(true, false)
        McpConfigStore.providerIds.forEachIndexed { index, providerId ->
            store.configFilesFor(providerId).forEach { file ->
                McpConfigStore.updateConfig(file) {
                    McpConfigStore.bundledServers.filter { it in SERVED }.forEach { name ->
                        McpConfigInserter(name, this@McpConfigWriter, "$BRIDGE_PATH $name", index).invoke(this)
                    }
                }
            }
        }
        reloadServers()
    }

    /** Reads the server names every agent config lists. */
    fun reloadServers() {
        serversState.value = McpConfigStore.providerIds.associateWith { providerId ->
            store.configFilesFor(providerId).flatMap { file ->
                McpConfigStore.readServers(file, providerId)?.keys()?.asSequence()?.toList().orEmpty()
            }.sorted()
        }
    }

    companion object {
        const val BRIDGE_ASSET = "and-code-mcp-bridge.js"

        /** The bundled servers the bridge program serves. */
        val SERVED = setOf("and-code-settings", "and-code-browser")
        const val BRIDGE_PATH = "/usr/local/bin/and-code-mcp"
    }
}
