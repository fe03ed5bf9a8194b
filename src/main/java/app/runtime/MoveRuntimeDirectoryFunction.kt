/*
 * Exposes CodexClient.moveDirectory as a two-argument function value that takes the source first,
 * then the target.
 */
package app.runtime

import java.io.File

object MoveRuntimeDirectoryFunction : Function2<File, File, Unit> {
    override fun invoke(source: File, target: File) {
        CodexClient.moveDirectory(source, target)
    }
}
