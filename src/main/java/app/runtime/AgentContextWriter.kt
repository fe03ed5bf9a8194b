/*
 * Writes one built-in agent context, an app asset plus optional user instructions, into several
 * paths under a rootfs. Every target first passes resolveContainedFile. A source copy is rewritten
 * on each call. Each tool path is skipped when an existing file's SHA-256 matches neither the
 * built-in text nor the hash recorded for that path in a tab-separated state file, so edited files
 * survive. I/O errors are swallowed step by step, so one failing path does not stop the others.
 */
package app.runtime

import android.content.Context
import java.io.File
import java.io.IOException
import java.nio.file.Files
import java.security.MessageDigest

internal object AgentContextWriter {
  /**
   * Each string here is also the key for its hash in the state file. If one is renamed after the
   * built-in text has changed, an existing outdated file at the new key looks user-edited and is
   * skipped.
   */
  val contextFilePaths = listOf(
    "root/.config/opencode/and-code-context.md",
    "root/.claude/CLAUDE.md",
    "root/.gemini/GEMINI.md",
    "root/.codex/AGENTS.md",
  )

  fun writeAgentContext(
    context: Context,
    rootfs: File,
    userInstructions: String,
  ) {
    val baseContext = context.assets.open("and-code-agent-context.md").use { input ->
      input.readBytes()
    }
    val trimmedUserInstructions = userInstructions.trim()
    val builtInContext = if (trimmedUserInstructions.isEmpty()) {
      baseContext
    } else {
      // Blank or whitespace-only instructions leave the asset bytes, and so their hash, unchanged.
      baseContext + "\n\n## User instructions\n\n$trimmedUserInstructions\n".toByteArray()
    }
    val canonicalRootfs = try {
      rootfs.canonicalFile
    } catch (e: IOException) {
      rootfs.absoluteFile
    }
    val builtInHash = MessageDigest.getInstance("SHA-256")
      .digest(builtInContext)
      .joinToString("") { byte -> "%02x".format(byte) }
    val sourceFile = resolveContainedFile(
      directory = canonicalRootfs,
      candidate = File(rootfs, "root/.config/and-code/agent-context.md"),
    )
    // The source copy is written without any hash check and is not tracked in the state file.
    if (sourceFile != null) {
      try {
        sourceFile.parentFile?.mkdirs()
        sourceFile.writeBytes(builtInContext)
      } catch (e: IOException) {
        // Best effort: a failed write leaves the previous file in place.
      }
    }
    val stateFile = resolveContainedFile(
      directory = canonicalRootfs,
      candidate = File(rootfs, "root/.config/and-code/agent-context-written.tsv"),
    )
    // Maps each context path to the hash last written there by the app.
    val writtenState = stateFile
      ?.takeIf { file -> file.isFile && file.length() <= 64 * 1_024 }
      ?.let { file ->
        try {
          // Each line is split at the first tab only, so a hash may contain tabs. Lines without a
          // tab are dropped, and a repeated path keeps its last value.
          file.useLines { lines ->
            lines.mapNotNull { line ->
              val parts = line.split('\t', limit = 2)
              (parts.takeIf { values -> values.size == 2 }?.let { values ->
                values[0] to values[1]
              })
            }.toMap()
          }
        } catch (e: IOException) {
          emptyMap()
        }
      }
      .orEmpty()
      .toMutableMap()
    var stateChanged = false

    for (relativePath in contextFilePaths) {
      val contextFile = resolveContainedFile(
        directory = canonicalRootfs,
        candidate = File(rootfs, relativePath),
      ) ?: continue
      try {
        val currentHash = if (contextFile.isFile) {
          sha256Hex(contextFile)
        } else {
          null
        }
        // Leave files alone that were edited outside the app.
        if (currentHash != null && currentHash != builtInHash && currentHash != writtenState[relativePath]) {
          continue
        }
        // Example: a missing file (hash null), or one still holding its recorded older hash, is
        // rewritten. A file already equal to builtInHash is not rewritten, only recorded below.
        if (currentHash != builtInHash) {
          contextFile.parentFile?.mkdirs()
          contextFile.writeBytes(builtInContext)
        }
        if (writtenState[relativePath] != builtInHash) {
          writtenState[relativePath] = builtInHash
          stateChanged = true
        }
      } catch (e: IOException) {
        // Skip this path and continue with the others.
      }
    }
    // The whole map is rewritten, including the entries loaded for paths that were skipped or
    // failed this run.
    if (stateChanged && stateFile != null) {
      try {
        stateFile.parentFile?.mkdirs()
        stateFile.writeText(
          writtenState.entries.joinToString("\n") { entry ->
            "${entry.key}\t${entry.value}"
          },
        )
      } catch (e: IOException) {
        // Best effort: the state is rebuilt on the next run.
      }
    }
  }

  /** Lowercase hex SHA-256 of the file's bytes. */
  private fun sha256Hex(file: File): String =
    MessageDigest.getInstance("SHA-256").digest(file.readBytes()).joinToString("") { byte -> "%02x".format(byte) }

  /**
   * Returns candidate itself, not its canonical form. Returns null when the canonical path leaves
   * directory, when candidate is a symbolic link, or when it exists but is not a regular file.
   * Path.startsWith compares whole name elements, so a sibling named rootfs2 is not inside rootfs.
   */
  fun resolveContainedFile(
    directory: File,
    candidate: File,
  ): File? {
    val canonicalFile = try {
      candidate.canonicalFile
    } catch (e: IOException) {
      return null
    }
    if (!canonicalFile.toPath().startsWith(directory.toPath())) {
      return null
    }
    if (Files.isSymbolicLink(candidate.toPath())) {
      return null
    }
    if (candidate.exists() && !candidate.isFile) {
      return null
    }
    return candidate
  }
}
