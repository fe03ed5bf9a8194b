/*
 * Locates and edits MCP server config files for the opencode, claude and antigravity providers
 * under each home directory. Changes go through updateConfig, which reads the JSON, applies the
 * change and writes the result back through a temporary file.
 */
package app.runtime

import java.io.File
import org.json.JSONObject

internal class McpConfigStore(private val homeDirs: () -> List<File>) : McpConfigLocator {
  override fun configFilesFor(providerId: String): List<File> {
    // getValue throws for a provider id that is not in configPaths.
    return homeDirs().map { File(it, configPaths.getValue(providerId)) }
  }

  companion object {
    val providerIds = listOf("opencode", "claude", "antigravity")
    val knownProviders = providerIds.toSet()
    val bundledServers = setOf("and-code-browser", "and-code-schedule", "and-code-settings")
    val serverNamePattern = "[A-Za-z0-9_-]{1,64}".toRegex()
    val configPaths =
      mapOf(
        "opencode" to "root/.config/opencode/opencode.json",
        "claude" to "root/.claude.json",
        "antigravity" to "root/.gemini/config/mcp_config.json",
      )

    /**
     * Only opencode keeps its servers under "mcp"; the other providers use "mcpServers".
     */
    fun serversKey(providerId: String): String =
      if (providerId == "opencode") "mcp" else "mcpServers"

    fun updateConfig(file: File, block: JSONObject.() -> Unit) {
      file.parentFile?.mkdirs()
      val root = readOrCreateConfig(file)
      root.block()
      // Writing to a .tmp file and then renaming it keeps a half-written file from replacing the
      // config. If the rename fails, the text is copied over directly.
      val temporary = File(file.parentFile, "${file.name}.tmp")
      temporary.writeText("${root.toString(2)}\n")
      if (!temporary.renameTo(file)) {
        file.writeText(temporary.readText())
        temporary.delete()
      }
    }

    /**
     * A missing file starts from an empty object, but JSON that cannot be parsed raises an error
     * instead of being overwritten.
     */
    fun readOrCreateConfig(file: File): JSONObject =
      if (!file.isFile) {
        JSONObject()
      } else {
        runCatching { JSONObject(file.readText()) }.getOrNull()
          ?: error("${file.name} is not valid JSON; fix it before changing MCP servers")
      }

    fun readServers(file: File, providerId: String): JSONObject? {
      if (!file.isFile) return null
      // Returns null when the file is missing, cannot be parsed, or lacks the servers key.
      return runCatching { JSONObject(file.readText()) }.getOrNull()?.optJSONObject(serversKey(providerId))
    }
  }
}
