package app.runtime

import java.io.File

/** Where Claude Code sits in the rootfs. */
object ClaudeInstallation {
    fun isInstalled(rootfs: File): Boolean =
        File(rootfs, "usr/bin/claude").exists() || File(rootfs, "usr/local/bin/claude").exists()
}
