package app.runtime

import java.io.File

/** Where an agent keeps its MCP server config, per home directory. */
interface McpConfigLocator {
    fun configFilesFor(providerId: String): List<File>
}
