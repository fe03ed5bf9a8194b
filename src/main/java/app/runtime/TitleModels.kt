package app.runtime

import java.io.File

/** Titles come from Claude Code's small model, so a runtime without the Claude CLI gets none. */
object TitleModels {
    fun supports(rootfs: File): Boolean = File(rootfs, "usr/bin/claude").exists()
}
