package app.settings3

import app.runtime.ProcessPaths
import app.runtime.RuntimeCommands
import java.io.File

/** Small helpers for enum-backed pickers and hit testing. */
object HitTestUtils {
    /** The constants of an enum, in declaration order, as a list. */
    @JvmStatic
    fun <E : Enum<E>> toEntries(values: Array<E>): List<E> = values.toList()

    /** The proot prefix of the local runtime; see [RuntimeCommands.prootCommand]. */
    @JvmStatic
    fun prootCommand(paths: ProcessPaths, rootfs: File, workspace: File): List<String> = RuntimeCommands.prootCommand(paths, rootfs, workspace)

    @JvmStatic
    fun baseCommand(paths: ProcessPaths, rootfs: File, workspace: File): List<String> = RuntimeCommands.prootCommand(paths, rootfs, workspace)
}
