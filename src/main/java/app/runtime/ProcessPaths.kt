/*
 * Groups the files a runtime process needs and turns them into its environment variables.
 */
package app.runtime

import java.io.File

data class ProcessPaths(
    val home: File,
    val tmp: File,
    val nativeLibraryDirectory: File,
    val proot: File,
    val loader: File,
    val loader32: File,
) {
    /**
     * PATH is fixed to the system binary directories rather than taken from a field, and proot is
     * the only path left out of the map.
     */
    fun buildEnvironment(): Map<String, String> = mapOf(
        "HOME" to home.absolutePath,
        "TMPDIR" to tmp.absolutePath,
        "PATH" to "/system/bin:/system/xbin",
        "LD_LIBRARY_PATH" to nativeLibraryDirectory.absolutePath,
        "PROOT_LOADER" to loader.absolutePath,
        "PROOT_LOADER_32" to loader32.absolutePath,
    )

    override fun toString(): String =
        "Paths(home=$home, tmp=$tmp, nativeLibraryDirectory=$nativeLibraryDirectory, proot=$proot, loader=$loader" +
            ", loader32=$loader32)"
}
