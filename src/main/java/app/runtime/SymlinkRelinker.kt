/*
 * File-tree visitor that rewrites absolute symlinks so they point under the new root. Relative
 * links, links whose target is under none of the old roots, and entries that cannot be read are
 * left alone. Links only reach visitFile as entries when the walk does not follow them.
 */
package app.runtime

import java.io.IOException
import java.nio.file.FileVisitResult
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.SimpleFileVisitor
import java.nio.file.attribute.BasicFileAttributes

/**
 * Replaces absolute symlinks that point into one of [roots] with relative links
 * to the same location under [root].
 */
class SymlinkRelinker(
    val root: Path,
    val roots: MutableList<Path>
) : SimpleFileVisitor<Path>() {
    override fun visitFile(file: Path, attrs: BasicFileAttributes): FileVisitResult {
        if (attrs.isSymbolicLink) {
            val newRoot = root
            val target = Files.readSymbolicLink(file).let {
                if (!it.isAbsolute) return FileVisitResult.CONTINUE
                it.normalize()
            }
            // The first matching root wins, so order matters when roots nest: with roots /a and
            // /a/b, the target /a/b/c is mapped as b/c under the new root.
            val oldRoot = roots.firstOrNull { target.startsWith(it) }
            if (oldRoot != null) {
                val newTarget = newRoot.resolve(oldRoot.relativize(target))
                // A link at /new/x/link with new target /new/y/f becomes ../y/f, so the link stays
                // valid if the whole tree moves.
                val link = file.parent.relativize(newTarget)
                Files.delete(file)
                Files.createSymbolicLink(file, link)
            }
        }
        return FileVisitResult.CONTINUE
    }

    override fun visitFileFailed(file: Path, exc: IOException) = FileVisitResult.CONTINUE
}
