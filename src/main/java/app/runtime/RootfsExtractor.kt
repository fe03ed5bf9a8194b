package app.runtime

import android.content.Context
import java.io.File

/**
 * Locates the proot build shipped as native libraries (`libproot.so` and its loaders; only the
 * native library directory may hold executables on Android) and prepares the directories proot
 * uses under [baseDir]. [extract] fails when the build has no proot for [abi].
 */
class RootfsExtractor(
    private val context: Context,
    private val baseDir: File,
    private val abi: String,
) {
    fun extract(): ProcessPaths {
        val libraries = File(context.applicationInfo.nativeLibraryDir ?: throw IllegalStateException("No native library directory"))
        val proot = File(libraries, "libproot.so")
        check(proot.isFile) { "proot is not available for $abi" }
        val home = File(baseDir, "home").apply { mkdirs() }
        val tmp = File(baseDir, "proot-tmp").apply { mkdirs() }
        return ProcessPaths(
            home = home,
            tmp = tmp,
            nativeLibraryDirectory = libraries,
            proot = proot,
            loader = File(libraries, "libproot-loader.so"),
            loader32 = File(libraries, "libproot-loader32.so"),
        )
    }
}
