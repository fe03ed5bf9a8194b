/*
 * Function object that moves a directory by delegating to CodexClient.moveDirectory.
 */
package app.runtime


import java.io.File

object RuntimeDirectoryMover : (File, File) -> Unit {
    override fun invoke(source: File, target: File) {
        CodexClient.moveDirectory(source, target)
    }
}
