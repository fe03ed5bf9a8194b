package app.runtime

import android.content.Context
import app.agent.status.AgentId
import com.dalvaro.andcode.runtime.local.LocalRuntimeMetadata
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * The local runtime's Linux environment under [baseDir] (`environment/rootfs`, `metadata.json`):
 * installing it, reading what is installed and running commands inside it. The agent runtimes
 * (OpenCode, Claude Code, Codex) all run in this environment. Reads and the swap of a new
 * environment go through [privilegedFs], so nothing reads a half-moved tree.
 */
class CodexClient(
    @JvmField val context: Context,
    @JvmField val baseDir: File,
    @JvmField val deviceAbi: String,
    private val privilegedFs: ReadWriteGuard,
    /** The user's agent instructions, written into every agent's context file before a start. */
    private val clipboardSupplier: () -> Any?,
    @JvmField val httpClient: OkHttpClient = OkHttpClient(),
    @JvmField val releases: LocalRuntimeReleaseClient = LocalRuntimeReleaseClient(httpClient),
) {
    @JvmField
    val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    val architecture: String get() = deviceAbi

    val environmentDir: File get() = File(baseDir, "environment")

    val rootfs: File get() = File(environmentDir, "rootfs")

    val metadataFile: File get() = File(baseDir, "metadata.json")

    fun agentInstructions(): String = clipboardSupplier()?.toString().orEmpty()

    /** Commands run under its read lock; an install swaps the environment under its write lock. */
    val guard: ReadWriteGuard get() = privilegedFs

    /** The installed environment, or null when the rootfs, the metadata or proot is missing. */
    fun installedRuntime(): InstalledRuntime? =
        privilegedFs.withReadLock { RuntimeStateLoader(this, 0).invoke() } as InstalledRuntime?

    fun metadata(): LocalRuntimeMetadata? =
        privilegedFs.withReadLock { RuntimeStateLoader(this, 1).invoke() } as LocalRuntimeMetadata?

    /** Puts the previous environment back; false when there is none. */
    fun rollback(): Boolean = privilegedFs.withWriteLock { RuntimeStateLoader(this, 2).invoke() } as Boolean

    /** [metadata] with the full development tools, installed into [rootfs] unless they already are, and written; agy runs in this rootfs, so they count for Antigravity too. */
    fun withDevelopmentTools(rootfs: File, paths: ProcessPaths, metadata: LocalRuntimeMetadata): LocalRuntimeMetadata {
        if (!metadata.fullDevelopmentToolsInstalled) installDevelopmentTools(this, rootfs, paths, DEVELOPMENT_PACKAGES)
        return metadata.copy(fullDevelopmentToolsInstalled = true, fullDebianDevelopmentToolsInstalled = metadata.has(AgentId.ANTIGRAVITY)).also { writeMetadata(it) }
    }

    fun writeMetadata(metadata: LocalRuntimeMetadata) {
        val staged = File(baseDir, "metadata.json.new")
        staged.writeText(json.encodeToString(LocalRuntimeMetadata.serializer(), metadata))
        replaceFile(staged, metadataFile)
        staged.delete()
    }

    /**
     * Downloads and verifies the Alpine root filesystem and the OpenCode build the manifest names
     * for this device, unpacks them into a staging tree and swaps it in, keeping the previous
     * environment as `environment.rollback`. [progress] gets (fraction, step, agent).
     */
    fun install(
        agents: Set<AgentId>,
        fullDevelopmentTools: Boolean,
        progress: (Float?, String, AgentId?) -> Unit,
    ): LocalRuntimeMetadata {
        val manifest = releases.manifest(deviceAbi)
        val architecture = manifest.findArchitecture(deviceAbi)
        val downloads = File(baseDir, "downloads").apply { mkdirs() }
        val staging = File(baseDir, "environment.staging")
        deleteOrThrow(staging)
        try {
            val alpineArchive = File(downloads, "alpine-minirootfs.tar.gz")
            progress(0f, "Downloading Alpine Linux ${manifest.alpineVersion}", null)
            releases.download(architecture.alpineUrl, architecture.alpineSha256, alpineArchive) { progress(it?.times(0.4f), "Downloading Alpine Linux ${manifest.alpineVersion}", null) }
            progress(0.4f, "Unpacking Alpine Linux", null)
            val stagedRootfs = File(staging, "rootfs")
            ArchiveExtractor().extract(alpineArchive, stagedRootfs)
            alpineArchive.delete()

            val openCodeArchive = File(downloads, "opencode.tar.gz")
            progress(0.5f, "Downloading OpenCode ${manifest.openCodeVersion}", AgentId.OPEN_CODE)
            releases.download(architecture.openCodeUrl, architecture.openCodeSha256, openCodeArchive) { progress(0.5f + (it ?: 0f) * 0.3f, "Downloading OpenCode ${manifest.openCodeVersion}", AgentId.OPEN_CODE) }
            installOpenCodeBinary(openCodeArchive, File(stagedRootfs, "usr/local/bin"))
            openCodeArchive.delete()
            File(stagedRootfs, "workspace").mkdirs()
            File(stagedRootfs, "root").mkdirs()

            progress(0.85f, "Activating the environment", null)
            privilegedFs.withWriteLock {
                val rollback = File(baseDir, "environment.rollback")
                deleteOrThrow(rollback)
                if (environmentDir.exists()) moveDirectory(environmentDir, rollback)
                moveDirectory(staging, environmentDir)
                metadataFile.takeIf { it.isFile }?.copyTo(File(rollback, "metadata.json"), overwrite = true)
            }
            var metadata = LocalRuntimeMetadata(
                version = manifest.openCodeVersion,
                port = manifest.port,
                installedAt = System.currentTimeMillis(),
                runtimeVersion = manifest.runtimeVersion,
                abi = deviceAbi,
                components = setOf(AgentId.OPEN_CODE.key),
            )
            writeMetadata(metadata)
            val paths by lazy { RootfsExtractor(context, baseDir, deviceAbi).extract() }
            for (agent in agents - AgentId.OPEN_CODE) {
                if (agent == AgentId.ANTIGRAVITY) continue
                progress(0.9f, "Installing ${agent.id}", agent)
                installAgent(rootfs, paths, agent)
                metadata = metadata.with(agent)
                writeMetadata(metadata)
            }
            if (fullDevelopmentTools) {
                progress(0.95f, "Installing development tools", null)
                installDevelopmentTools(this, rootfs, paths, DEVELOPMENT_PACKAGES)
                metadata = metadata.copy(fullDevelopmentToolsInstalled = true)
                writeMetadata(metadata)
            }
            progress(1f, "Installed", null)
            return metadata
        } finally {
            staging.deleteRecursively()
        }
    }

    /** Removes the environment, its metadata and the downloads; the workspace stays. */
    fun uninstall() {
        privilegedFs.withWriteLock {
            deleteOrThrow(environmentDir)
            deleteOrThrow(File(baseDir, "environment.rollback"))
            deleteOrThrow(File(baseDir, "downloads"))
            metadataFile.delete()
        }
    }

    private fun installOpenCodeBinary(archive: File, binDir: File) {
        val unpacked = File(archive.parentFile, "opencode-unpacked")
        unpacked.deleteRecursively()
        ArchiveExtractor().extract(archive, unpacked)
        val binary = unpacked.walkTopDown().firstOrNull { it.isFile && it.name == "opencode" }
            ?: throw IOException("The OpenCode archive holds no opencode binary")
        binDir.mkdirs()
        val target = File(binDir, "opencode")
        binary.copyTo(target, overwrite = true)
        target.setExecutable(true, false)
        unpacked.deleteRecursively()
    }

    /** Installs an agent CLI with npm inside the rootfs. */
    fun installAgent(rootfs: File, paths: ProcessPaths, agent: AgentId) {
        val packageName = AGENT_PACKAGES[agent] ?: return
        runInRootfs(rootfs, paths, "apk add --no-cache nodejs npm bash git ca-certificates && npm install -g $packageName && " + LINKS.getValue(agent), 1_800L)
    }

    /**
     * Runs [script] with `/bin/sh -lc` in [rootfs] and returns its output, which is also appended to
     * the install log; a non-zero exit throws with the output's tail.
     */
    fun runInRootfs(rootfs: File, paths: ProcessPaths, script: String, timeoutSeconds: Long): String {
        val logFile = File(baseDir, "logs/install.log").apply { parentFile?.mkdirs() }
        val offset = logFile.length()
        val command = RuntimeCommands.prootCommand(paths, rootfs, File(baseDir, "workspace").apply { mkdirs() }) +
            listOf("-w", "/root", "/bin/sh", "-lc", script)
        val builder = ProcessBuilder(command).directory(baseDir).redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.appendTo(logFile))
        builder.environment().clear()
        builder.environment().putAll(prootEnvironment(paths.buildEnvironment(), paths.tmp, null))
        val process = builder.start()
        if (!process.waitFor(timeoutSeconds, TimeUnit.SECONDS)) {
            process.destroyForcibly()
            throw IOException("Command timed out: $script")
        }
        // Earlier commands' output in the log is not this command's.
        val output = java.io.RandomAccessFile(logFile, "r").use { log ->
            log.seek(offset)
            ByteArray((log.length() - offset).toInt()).also(log::readFully)
        }.toString(Charsets.UTF_8)
        if (process.exitValue() != 0) throw IOException("Command failed (exit code ${process.exitValue()}): " + output.lines().takeLast(20).joinToString("\n"))
        return output
    }

    companion object {
        /** What the full development tool set adds to Alpine. */
        @JvmField
        val DEVELOPMENT_PACKAGES = listOf("build-base", "python3", "py3-pip", "git", "openssh-client", "curl", "jq", "ripgrep", "nodejs", "npm", "bash")

        /** The agents call their CLIs by these paths. */
        private val LINKS = mapOf(
            AgentId.CLAUDE_CODE to "ln -sf /usr/local/bin/claude /usr/bin/claude",
            AgentId.CODEX to "true",
        )

        private val AGENT_PACKAGES = mapOf(
            AgentId.CLAUDE_CODE to "@anthropic-ai/claude-code",
            AgentId.CODEX to "@openai/codex",
        )

        @JvmStatic
        fun installDevelopmentTools(client: CodexClient, rootfs: File, paths: ProcessPaths, packages: List<String>) {
            client.runInRootfs(rootfs, paths, "apk add --no-cache " + packages.joinToString(" "), 3_600L)
        }

        @JvmStatic
        fun deleteOrThrow(file: File) {
            if (file.exists() && !file.deleteRecursively()) throw IOException("Unable to delete ${file.name}")
        }

        /** Renames [source] to [destination] in the same directory; an existing destination is refused. */
        @JvmStatic
        fun moveDirectory(source: File, destination: File) {
            if (destination.exists()) throw IOException("${destination.name} already exists")
            if (!source.renameTo(destination)) throw IOException("Unable to move ${source.name} to ${destination.name}")
        }

        /** Replaces [destination] with [source]'s content through a renamed temporary copy. */
        @JvmStatic
        fun replaceFile(source: File, destination: File) {
            destination.parentFile?.mkdirs()
            val staged = File(destination.parentFile, destination.name + ".staged")
            source.copyTo(staged, overwrite = true)
            if (!staged.renameTo(destination)) {
                destination.delete()
                if (!staged.renameTo(destination)) throw IOException("Unable to replace ${destination.name}")
            }
        }

        /**
         * Puts [rollbackDir] in place of [environmentDir] and its metadata over [metadataFile];
         * the environment it replaces is kept as `<name>.failed` until that succeeds. False when
         * there is nothing to roll back to.
         */
        @JvmStatic
        fun activateRollback(environmentDir: File, rollbackDir: File, metadataFile: File): Boolean {
            if (!rollbackDir.isDirectory) return false
            val failed = File(environmentDir.parentFile, environmentDir.name + ".failed")
            deleteOrThrow(failed)
            if (environmentDir.exists()) moveDirectory(environmentDir, failed)
            try {
                moveDirectory(rollbackDir, environmentDir)
                val rollbackMetadata = File(environmentDir, "metadata.json")
                if (!rollbackMetadata.isFile) throw IOException("Rollback runtime metadata is missing")
                replaceFile(rollbackMetadata, metadataFile)
                deleteOrThrow(failed)
                return true
            } catch (error: Throwable) {
                if (!environmentDir.exists() && failed.exists()) runCatching { moveDirectory(failed, environmentDir) }
                throw error
            }
        }

        /** Finishes a swap an earlier run left half done: a lone staging tree is discarded. */
        @JvmStatic
        fun recoverEnvironment(environmentDir: File) {
            val staging = File(environmentDir.parentFile, environmentDir.name + ".staging")
            if (staging.exists() && environmentDir.isDirectory) staging.deleteRecursively()
        }
    }
}
