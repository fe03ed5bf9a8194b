/*
 * Builds the list of changed files in a directory by running git status in porcelain v1 format and
 * git diff numstat against HEAD through the provider's host, then pairing each non-blank status
 * line with the numstat line counts. An added file with no positive count gets its lines counted
 * by reading it under the resolved root, but only if it is a regular file of at most 2 MiB.
 */
package app.runtime

import app.ui.OpenCodeFileService
import com.dalvaro.andcode.core.api.OpenCodeFileChange

private class ChangedFilesLoader(
    private val repo: ClaudeCodeProvider, private val directory: String
) {
    suspend fun load(): List<OpenCodeFileChange> {
        // A null command result becomes empty output, so the load returns an empty list instead of
        // failing.
        val status = repo.host.runCommand(60L, directory, "git status --porcelain=v1") ?: ""
        val numStat = repo.host.runCommand(60L, directory, "git --no-pager diff --numstat HEAD") ?: ""
        val stats = numStat.lineSequence().map({ parseNumStat(it) }).toMap()
        return status.lineSequence().filter { it.isNotBlank() }.map { parsePorcelainLine(it, stats) }.toList()
            .map { change ->
                // Added files without line counts from git get their lines counted directly (up to 2 MiB).
                if (change.status == "added" && change.added <= 0) {
                    val path = change.path ?: return@map change
                    val root = OpenCodeFileService.canonicalOrNull(
                        repo.storage.resolveDirectory(directory),
                    )
                    val target = root?.let { OpenCodeFileService.resolveWithin(it, path) }
                        ?.takeIf { it.isFile && it.length() <= 2_097_152L }
                    val count = target?.let {
                        // A read error keeps the change as it was rather than failing the whole
                        // load.
                        runCatching { it.useLines { lines -> lines.count() } }.getOrNull()
                    }
                    if (count != null) change.copy(added = count, deleted = 0) else change
                } else change
            }
    }
}
