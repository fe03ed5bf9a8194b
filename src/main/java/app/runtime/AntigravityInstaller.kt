package app.runtime

import app.agent.status.AgentId
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import java.io.File
import java.io.IOException

/**
 * Puts the `agy` CLI of the newest release (or the pinned fallback) into the local runtime's root
 * filesystem: download with SHA-256 check, `agy` from the archive to `usr/local/bin`, the version
 * to `usr/local/share/and-code/antigravity-version`, and Antigravity into the runtime's metadata.
 */
class AntigravityInstaller(
    private val environment: CodexClient,
    private val releaseEndpoint: HttpUrl = DEFAULT_RELEASE_ENDPOINT.toHttpUrl(),
) {
    /** Installs the current release, reporting the share done to [progress]; returns the installed version. */
    suspend fun update(progress: (Float) -> Unit): Any {
        val installed = checkNotNull(environment.installedRuntime()) { "The local runtime is not installed" }
        val release = resolveAntigravityRelease(environment.deviceAbi, environment.httpClient, releaseEndpoint)
        val downloads = File(environment.baseDir, "downloads")
        val archive = File(downloads, release.asset.name)
        environment.releases.download(release.asset.url, release.asset.sha256, archive) { progress((it ?: 0f) * 0.8f) }
        val unpacked = File(downloads, "agy-unpacked")
        try {
            unpacked.deleteRecursively()
            ArchiveExtractor().extract(archive, unpacked)
            progress(0.9f)
            val binary = unpacked.walkTopDown().firstOrNull { it.isFile && it.name == "agy" }
                ?: throw IOException("The Antigravity archive holds no agy binary")
            val root = installed.rootDirectory
            val target = File(root, "usr/local/bin/agy")
            target.parentFile?.mkdirs()
            binary.copyTo(target, overwrite = true)
            target.setExecutable(true, false)
            File(root, VERSION_PATH).apply { parentFile?.mkdirs() }.writeText(release.version)
        } finally {
            unpacked.deleteRecursively()
            archive.delete()
        }
        // agy runs in this rootfs, so the full development tools installed there are its own.
        environment.metadata()?.let { environment.writeMetadata(it.with(AgentId.ANTIGRAVITY).copy(fullDebianDevelopmentToolsInstalled = it.fullDevelopmentToolsInstalled)) }
        progress(1f)
        return release.version
    }

    companion object {
        const val DEFAULT_RELEASE_ENDPOINT = "https://api.github.com/repos/google-deepmind/antigravity-cli/releases/latest"
        const val VERSION_PATH = "usr/local/share/and-code/antigravity-version"
    }
}
