package app.runtime

import org.json.JSONObject

class McpConfigInserter(
    private val serverName: String,
    private val writer: McpConfigWriter,
    private val command: String,
    private val target: Int,
) : (JSONObject) -> Unit {
    override fun invoke(root: JSONObject) {
        // Target 0 (OpenCode) keeps its servers under the top-level "mcp" key;
        // target 1 (Claude) and every other target (Antigravity) use "mcpServers".
        val key = if (target == 0) "mcp" else "mcpServers"
        val client = when (target) {
            0 -> "opencode"
            1 -> "claude"
            else -> "antigravity"
        }
        // Reuses the existing servers object, so other servers already configured are kept.
        val servers = root.optJSONObject(key) ?: JSONObject()
        val entry = writer.serverEntry(client, command)
        // An entry with the same server name is replaced, so running this again does not add a
        // duplicate.
        servers.put(serverName, entry)
        root.put(key, servers)
    }
}
