package app.runtime

import com.dalvaro.andcode.runtime.local.LocalRuntimeMetadata
import java.io.File

/**
 * openCode and antigravityRootfs may be null; metadata, commandSuite and rootfs are always set.
 */
data class InstalledRuntime(
    val metadata: LocalRuntimeMetadata,
    val commandSuite: ProcessPaths,
    val rootfs: File,
    val openCode: File?,
    val antigravityRootfs: File?
) {
    /** Where the Antigravity CLI lives: its own root filesystem when there is one. */
    val rootDirectory: File get() = antigravityRootfs ?: rootfs

    /** proot's loader, which [ProotSupport.prepare] readies before a start. */
    val loaderPath: File get() = commandSuite.loader
}
