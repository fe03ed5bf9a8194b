/*
 * Lists MCP servers by running a shell command through the client session and turning its JSON
 * reply into McpServer records. The reply is cut at its first '[' and parsed as an array. Each
 * object with a non-blank name becomes one record, and every other entry is skipped. An
 * unavailable session, a missing array or a parse failure each give an empty list.
 */
package app.runtime

import com.dalvaro.andcode.core.api.McpServer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull

class McpServerLoader(private val session: McpClientSession) {
    suspend fun load(): List<McpServer> {
        if (!session.isAvailable()) return emptyList()
        // The shell discards stderr, so only stdout reaches the parser.
        val output =
                session.execute(
                                "/usr/local/bin/codex mcp list --json 2>/dev/null"
                        )
                        .output
        // Skip any text printed before the JSON array
        val items =
                output.indexOf('[')
                        .takeIf { it >= 0 }
                        ?.let { runCatching { ShellUtils.cache.parseToJsonElement(output.substring(it)) }.getOrNull() }
                        as? JsonArray
                        ?: emptyList<JsonElement>()
        return items.mapNotNull { entry ->
            val item = entry as? JsonObject ?: return@mapNotNull null
            val name =
                    ShellUtils.jsonString(item, "name")
                            ?.takeIf { it.isNotBlank() }
                            ?: return@mapNotNull null
            val transport = item["transport"] as? JsonObject
            val remoteUrl =
                    transport
                            ?.let { ShellUtils.jsonString(it, "url") }
                            ?.takeIf { it.isNotBlank() }
            // The command line is the executable followed by its string args, joined by single
            // spaces with no quoting. For example, command npx with args -y and srv gives npx -y
            // srv. Non-primitive and JSON null args are dropped.
            val command =
                    transport
                            ?.let { ShellUtils.jsonString(it, "command") }
                            ?.takeIf { it.isNotBlank() }
                            ?.let { executable ->
                                buildList {
                                    add(executable)
                                    addAll(
                                            ((transport?.get("args") as? JsonArray)
                                                            ?: emptyList<JsonElement>())
                                                    .mapNotNull {
                                                        (it as? JsonPrimitive)
                                                                ?.contentOrNull
                                                    }
                                    )
                                }
                                        .joinToString(separator = " ")
                            }
            // Only an explicit false marks a server disabled; a missing or non-boolean value
            // counts as enabled.
            val enabled = (item["enabled"] as? JsonPrimitive)?.booleanOrNull
            // The type is remote whenever a non-blank url exists, and local otherwise, even when
            // there is no command.
            McpServer(
                    name = name,
                    status = if (enabled == false) "disabled" else "enabled",
                    type = if (remoteUrl != null) "remote" else "local",
                    command = command,
                    url = remoteUrl,
                    error = ShellUtils.jsonString(item, "disabled_reason")?.takeIf { it.isNotBlank() }
            )
        }
    }
}
