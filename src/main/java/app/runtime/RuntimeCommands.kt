package app.runtime

import java.io.File

/**
 * Builds the proot command lines and environments every process of the local runtime runs with.
 * The prefixes end before `-w`, so callers add the working directory and the program.
 */
object RuntimeCommands {
    /** Programs inside the rootfs find each other through this PATH. */
    const val GUEST_PATH = "/usr/local/sbin:/usr/local/bin:/usr/sbin:/usr/bin:/sbin:/bin:/system/bin:/system/xbin"

    /**
     * `proot` with the rootfs as root, fake root user, links emulated and the host's /dev, /proc
     * and /sys bound; [workspace] appears as /workspace.
     */
    @JvmStatic
    fun prootCommand(paths: ProcessPaths, rootfs: File, workspace: File): List<String> = listOf(
        paths.proot.absolutePath,
        "--kill-on-exit",
        "--link2symlink",
        "-0",
        "-r", rootfs.absolutePath,
        "-b", "/dev",
        "-b", "/proc",
        "-b", "/sys",
        "-b", "/dev/urandom:/dev/random",
        "-b", workspace.absolutePath + ":/workspace",
    )

    /** The prefix for the Antigravity rootfs when [antigravity] is set and installed, else the main rootfs. */
    @JvmStatic
    fun prootCommand(installed: InstalledRuntime, workspacePath: String, arguments: List<String>, antigravity: Boolean): List<String> {
        val rootfs = if (antigravity) installed.antigravityRootfs ?: installed.rootfs else installed.rootfs
        val prefix = prootCommand(installed.commandSuite, rootfs, File(workspacePath))
        return if (arguments.isEmpty()) prefix else prefix + listOf("-w", "/workspace") + arguments
    }

    /**
     * Runs `agy` with [arguments] in the Antigravity rootfs, working in /workspace. Without
     * [withNetwork] nothing changes: proot shares the host's network either way.
     */
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun buildSandboxCommand(installed: InstalledRuntime, workspacePath: String, arguments: List<String>, withNetwork: Boolean): List<String> =
        prootCommand(installed, workspacePath, listOf("/usr/local/bin/agy") + arguments, true)

    /** The host variables proot needs, plus what programs inside the rootfs expect. */
    @JvmStatic
    fun environment(installed: InstalledRuntime, tmpDir: File, githubToken: String?): Map<String, String> =
        prootEnvironment(installed.commandSuite.buildEnvironment(), tmpDir, githubToken)

    @JvmStatic
    fun buildEnvironment(installed: InstalledRuntime, tmpDir: File, githubToken: String?): Map<String, String> =
        environment(installed, tmpDir, githubToken)

    /** Single-quotes [value] for a shell: `it's` becomes `'it'\''s'`. */
    @JvmStatic
    fun shellQuote(value: String): String = "'" + value.replace("'", "'\\''") + "'"
}

/**
 * The runtime's variables with proot's temporary directory and, when set, the GitHub token. The
 * programs' home is the rootfs's /root, where the app writes their settings, accounts and context.
 */
fun prootEnvironment(runtimeEnvironment: Map<String, String>, tmpDir: File, githubToken: String?): Map<String, String> {
    val environment = LinkedHashMap(runtimeEnvironment)
    environment["PROOT_TMP_DIR"] = tmpDir.absolutePath
    environment["HOME"] = "/root"
    environment["PATH"] = RuntimeCommands.GUEST_PATH
    environment["LANG"] = "C.UTF-8"
    if (!githubToken.isNullOrBlank()) {
        environment["GITHUB_TOKEN"] = githubToken
        environment["GH_TOKEN"] = githubToken
    }
    return environment
}

typealias AgentEnvironment = RuntimeCommands
