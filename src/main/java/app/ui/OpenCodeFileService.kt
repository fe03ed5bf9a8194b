/*
 * Resolves workspace folders to canonical roots and serves directory listings, file reads, text
 * and name searches, and guarded writes beneath them. Each entry point runs its folder argument
 * through resolveDirectory and canonicalOrNull. File paths are then kept inside that root through
 * resolveInside or RuntimeUtils.editing. The companion constants cap reads and searches, and
 * writeFile compares the bytes on disk with what the caller last saw before it replaces the file.
 */
package app.ui

import com.dalvaro.andcode.core.api.OpenCodeFileContent
import com.dalvaro.andcode.core.api.OpenCodeFileNode
import com.dalvaro.andcode.core.api.OpenCodeSearchMatch
import com.dalvaro.andcode.core.api.OpenCodeSearchSubmatch
import com.dalvaro.andcode.core.api.OpenCodeSearchText
import app.runtime.RuntimeUtils
import app.agent.status.AgentException
import app.agent.status.FailureType
import andcode.support.AppText
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.file.Files
import java.nio.file.StandardCopyOption

class OpenCodeFileService(
    val workspaceRoot: File,
    val storageDir: File,
    val deviceStorage: () -> ServiceProvider?
) {
    /**
     * A null folder, or one that cannot be canonicalized, ends in a NOT_FOUND AgentException
     * instead of null.
     */
    fun requireFolder(cwd: String?): File = resolveDirectory(cwd).canonicalOrNull()
        ?: throw AgentException(FailureType.NOT_FOUND, "Folder not found: $cwd", null)

    /**
     * Lists one level only: directories come before files, each group is sorted by name, and paths
     * are relative to the canonical root.
     */
    fun listDirectory(directory: String): List<OpenCodeFileNode> {
        val root = resolveDirectory(directory).canonicalOrNull() ?: return emptyList()
        val virtualRoot = root.resolveInside(".") ?: return emptyList()
        val files = virtualRoot.listFiles()
            ?.sortedWith(compareBy<File> { !it.isDirectory }.thenBy { it.name })
            ?.map { child ->
                val relativePath = child.relativeTo(root).path
                // Trailing slashes are trimmed before joining, so directory "/" with child "src"
                // gives "/src", and "/ws/" with "a.txt" gives "/ws/a.txt". Names starting with a
                // dot are flagged ignored.
                OpenCodeFileNode(
                    name = child.name,
                    path = relativePath,
                    absolute = "${directory.trimEnd('/')}/$relativePath",
                    type = if (child.isDirectory) "directory" else "file",
                    ignored = child.name.startsWith(".")
                )
            } ?: emptyList()
        // At the top level, device storage folders are listed next to the real entries.
        if (directory.normalizePath() == "/") {
            // Real entries win, so a device folder whose name already exists on disk is dropped
            // rather than listed twice.
            val fileNames = files.map { it.name }.toSet()
            return (files + deviceStorage().listFolders()
                .filterNot { it in fileNames }
                .map { folder ->
                    OpenCodeFileNode(
                        name = folder,
                        path = folder,
                        absolute = "/$folder",
                        type = "directory"
                    )
                }).sortedWith(compareBy<OpenCodeFileNode>({ it.type != "directory" }, { it.name }))
        }
        return files
    }

    fun readFile(directory: String, path: String): OpenCodeFileContent {
        val root = resolveDirectory(directory).canonicalOrNull()
        val resolved = root?.resolveInside(path)
        if (resolved == null || !resolved.isFile) {
            throw IllegalArgumentException("File not found: $path")
        }
        // MAX_FILE_BYTES is 2,097,152, which is 2 MiB, and the size is checked before any bytes
        // are read.
        if (resolved.length() > MAX_FILE_BYTES) throw IllegalArgumentException("File is too large to open")
        val bytes = resolved.readBytes()
        // A zero byte in the first 1024 bytes marks the file binary and empties its content, so a
        // file whose tenth byte is 0 returns type "binary" with "". Otherwise the whole file is
        // decoded as UTF-8.
        val binary = bytes.take(1024).any { it.toInt() == 0 }
        return OpenCodeFileContent(
            type = if (binary) "binary" else "text",
            content = if (binary) "" else bytes.toString(Charsets.UTF_8)
        )
    }

    /**
     * Reads through the same RuntimeUtils helpers that writeFile uses to fetch the bytes it
     * compares against expectedContent.
     */
    fun readFileText(directory: String, path: String): String {
        val root = requireFolder(directory)
        return RuntimeUtils.readEditableText(RuntimeUtils.editing.resolveWorkspaceFile(root, path)).toString(Charsets.UTF_8)
    }

    fun resolveDirectory(path: String?): File? =
        storageDir.resolveWorkspace(workspaceRoot, path, deviceStorage)

    fun searchText(cwd: String?, pattern: String): List<OpenCodeSearchMatch> {
        val root = resolveDirectory(cwd).canonicalOrNull() ?: return emptyList()
        if (pattern.isBlank()) return emptyList()
        val matches = ArrayList<OpenCodeSearchMatch>()

        for (file in root.walkTopDown().onEnter { it.canRead() }.maxDepth(12).filter { it.isFile }) {
            // Results are capped at 200: the inner check stops adding matches inside a file, and
            // this break stops opening more files. runCatching skips files that cannot be read.
            if (matches.size >= MAX_SEARCH_MATCHES) break
            val relativeFile = file.relativeTo(root).path
            runCatching {
                FileInputStream(file).bufferedReader(Charsets.UTF_8).useLines { lines ->
                    lines.forEachIndexed { index, line ->
                        if (matches.size < MAX_SEARCH_MATCHES) {
                            val start = line.indexOf(pattern, ignoreCase = true)
                            if (start >= 0) {
                                matches.add(
                                    OpenCodeSearchMatch(
                                        path = OpenCodeSearchText(relativeFile),
                                        lines = OpenCodeSearchText(line.take(MAX_SEARCH_LINE_LENGTH)),
                                        lineNumber = index + 1,
                                        absoluteOffset = start,
                                        submatches = listOf(
                                            OpenCodeSearchSubmatch(
                                                match = OpenCodeSearchText(pattern),
                                                start = start,
                                                end = start + pattern.length
                                            )
                                        )
                                    )
                                )
                            }
                        }
                    }
                }
            }
        }
        return matches
    }

    /**
     * Unlike searchText, this is a case-sensitive substring test on the file name alone, and it
     * returns root-relative paths in walk order. A null limit returns every hit, while limit 2
     * returns the first two.
     */
    fun findFiles(cwd: String?, query: String, limit: Int?): List<String> {
        val root = resolveDirectory(cwd).canonicalOrNull() ?: return emptyList()
        if (query.isBlank()) return emptyList()
        return root.walkTopDown()
            .onEnter { it.canRead() }
            .maxDepth(12)
            .filter { it.isFile }
            .filter { it.name.contains(query) }
            .map { it.relativeTo(root).path }
            .let { sequence -> if (limit != null) sequence.take(limit) else sequence }
            .toList()
    }

    fun writeFile(directory: String, path: String, content: String, expectedContent: String?) {
        val root = requireFolder(directory)
        val target = RuntimeUtils.editing.resolveWorkspaceFile(root, path)
        val replacement = content.toByteArray(Charsets.UTF_8)
        AppText.textProblem(replacement)?.let { failure ->
            RuntimeUtils.editing.fail(failure, "The new content cannot be saved as text")
        }
        val current = RuntimeUtils.readEditableText(target)
        // Any byte difference between the current file and expectedContent yields CHANGED_ON_DISK
        // instead of an overwrite. A null expectedContent skips this comparison.
        if (expectedContent != null && !current.contentEquals(expectedContent.toByteArray(Charsets.UTF_8))) {
            RuntimeUtils.editing.fail(FailureType.CHANGED_ON_DISK, "${target.name} changed on disk since it was opened")
        }
        val parent = target.parentFile ?: RuntimeUtils.editing.fail(FailureType.WRITE_FAILED, "${target.name} has no parent folder")
        var temporary: File? = null
        try {
            // Write to a temporary file first, then atomically replace the target.
            temporary = File.createTempFile(".andcode-edit-", ".tmp", parent)
            FileOutputStream(temporary).use { output ->
                output.write(replacement)
                output.fd.sync()
            }
            // Copying the target's POSIX permissions is best effort, and where it fails the
            // temporary file keeps its default permissions.
            runCatching {
                Files.setPosixFilePermissions(temporary.toPath(), Files.getPosixFilePermissions(target.toPath()))
            }
            Files.move(temporary.toPath(), target.toPath(), StandardCopyOption.ATOMIC_MOVE)
            temporary.delete()
        } catch (error: IOException) {
            throw AgentException(FailureType.WRITE_FAILED, "Could not save ${target.name}", error)
        } finally {
            // Removes the temporary file when the write or the move failed part-way.
            temporary?.delete()
        }
    }

    private companion object {
        private const val MAX_FILE_BYTES = 2_097_152L
        private const val MAX_SEARCH_MATCHES = 200
        private const val MAX_SEARCH_LINE_LENGTH = 400

        fun File?.canonicalOrNull(): File? = this?.let { runCatching { it.canonicalFile }.getOrNull() }

        // Returns null when the resolved path lies outside this directory.
        fun File.resolveInside(path: String): File? {
            val candidate = if (path.isBlank() || path == ".") this else File(this, path)
            val resolved = candidate.canonicalOrNull()
                ?: return null
            // The separator is appended before the prefix test so that siblings stay apart: with
            // root "/ws/ab", "/ws/abc/x" is rejected and "/ws/ab/x" is accepted. Canonicalizing
            // first resolves ".." and symlinks.
            return resolved.takeIf { it == this || it.path.startsWith("${this.path}${java.io.File.separator}") }
        }
    }
}
