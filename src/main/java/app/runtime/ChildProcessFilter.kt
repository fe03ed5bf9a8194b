/*
 * Maps a process directory named by a numeric pid to that pid when its status file lists the given
 * parent on the PPid line, and to null otherwise.
 */
package app.runtime

import java.io.File

private class ChildProcessFilter(
    private val parentPid: Long,
) : Function1<File, Long?> {
    override fun invoke(entry: File): Long? {
        val pid = entry.name.toLongOrNull() ?: return null
        val status = runCatching { File(entry, "status").readText() }.getOrNull() ?: return null
        // Takes the first token after "PPid:", so a line "PPid: 42" yields 42.
        val ppidLine = status.lineSequence()
            .firstOrNull { it.startsWith("PPid:") }
            ?.substringAfter("PPid:")
            ?.trim()
            ?.substringBefore(' ')
            ?.toLongOrNull()
        return pid.takeIf { ppidLine == parentPid }
    }
}
