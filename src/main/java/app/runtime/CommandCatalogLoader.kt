/*
 * Builds the command list from markdown files under each config root's commands folder, up to four
 * levels deep, then appends the host's own commands that no file already names. A nested file gets
 * a colon-joined name, so commands/git/commit.md becomes git:commit. For a duplicate name the
 * first root listed wins, and file commands are sorted while host commands keep their order.
 */
package app.runtime

import app.settings3.AppHelpers
import com.dalvaro.andcode.core.api.OpenCodeCommand
import java.io.File

class CommandCatalogLoader(private val service: ClaudeCodeService) {
    suspend fun loadCommands(): List<OpenCodeCommand> {
        val fileCommands = service.host.listDirs(service.configRoots()).flatMap { root ->
            File(root, "commands")
                .walk()
                .maxDepth(4)
                .filter { it.isFile && it.extension == "md" }
                .toList()
                .map { root to it }
        }.map { (root, file) ->
            val name = file.relativeTo(File(root, "commands")).path
                .removeSuffix(".md")
                .replace(File.separatorChar, ':')
            val description = AppHelpers.parseFrontMatter(file)["description"] as String?
            OpenCodeCommand(name, description)
        }.distinctBy { it.name }
            .sortedWith { a, b -> a.name.compareTo(b.name) }
        val fileNames = fileCommands.map { it.name }.toSet()
        // The host's list is read under the host's lock, and each entry is cut to the text after
        // its last slash before it is checked against the file names.
        val sdkCommands = synchronized(service.host) { service.host.commands }
            .filterNot { it.substringAfterLast('/') in fileNames }
            .map { OpenCodeCommand(it.substringAfterLast('/')) }
        return fileCommands + sdkCommands
    }
}
