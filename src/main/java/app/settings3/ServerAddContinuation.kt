/*
 * Builds a JSON request to add an MCP server from the dialog draft and sends it through the
 * repository, holding isAdding true while it runs. A non-blank URL wins over a command. For the
 * OPEN_CODE agent the settings are nested under "config" and a command is split into an argument
 * array; other agents get a flat object with the command as one trimmed string. Success closes the
 * dialog and reloads, and failure stores the exception message.
 */
package app.settings3

import app.agent.status.AgentId
import app.agent.status.AssistantRepository
import kotlinx.coroutines.flow.update
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

suspend fun runServerAdd(owner: AgentSetupViewModel, draft: McpUiState, client: AssistantRepository) {
    val snapshot = draft
    // Set before the body is built, so the dialog shows progress even if the request fails at
    // once.
    owner.state.update { it.copy(isAdding = true) }

    val url = snapshot.addUrl
    val command = snapshot.addCommand
    // When both URL and command are blank the config is an empty object.
    val config = buildJsonObject {
        if (url.isNotBlank()) {
            put("type", "remote")
            put("url", url.trim())
        } else if (command.isNotBlank()) {
            put("type", "local")
            put(
                "command",
                buildJsonArray {
                    // For example, npx -y "my server" becomes ["npx", "-y", "my server"].
                    for (token in splitCommand(command.trim())) {
                        add(JsonPrimitive(token))
                    }
                },
            )
        }
    }

    val name = snapshot.addName.trim()

    val body = if (owner.agent == AgentId.OPEN_CODE) {
        buildJsonObject {
            put("name", JsonPrimitive(name))
            put("config", config)
        }
    } else {
        // Other agents take a flat object with the name next to the server settings
        buildJsonObject {
            put("name", name)
            if (url.isNotBlank()) {
                put("type", "remote")
                put("url", url.trim())
            } else if (command.isNotBlank()) {
                put("type", "local")
                put("command", command.trim())
            }
        }
    }

    runCatching { client.addMcpServer(body) }
        .onSuccess {
            owner.state.update { state -> state.copy(showAddDialog = false, isAdding = false) }
            owner.loadTarget()
        }
        .onFailure { err ->
            owner.state.update { it.copy(error = err.message, isAdding = false) }
        }
}

// Splits a command line into arguments; quotes group words and a backslash escapes
// the next character except inside single quotes.
private fun splitCommand(command: String): List<String> {
    val tokens = ArrayList<String>()
    val current = StringBuilder()
    var quote: Char? = null
    var escaped = false
    for (ch in command) {
        if (escaped) {
            current.append(ch)
            escaped = false
        } else if (ch == '\\' && quote != '\'') {
            escaped = true
        } else if (quote != null && ch == quote) {
            quote = null
        } else if (quote == null && (ch == '\'' || ch == '"')) {
            quote = ch
        } else if (quote == null && ch.isWhitespace()) {
            // Runs of whitespace add no empty tokens; an empty pair of quotes also yields no
            // token, since nothing was appended.
            if (current.isNotEmpty()) {
                tokens.add(current.toString())
                current.setLength(0)
            }
        } else {
            current.append(ch)
        }
    }
    // A trailing lone backslash is kept literally, so a\ becomes the single token a\.
    if (escaped) {
        current.append('\\')
    }
    if (current.isNotEmpty()) {
        tokens.add(current.toString())
        current.setLength(0)
    }
    return tokens
}
