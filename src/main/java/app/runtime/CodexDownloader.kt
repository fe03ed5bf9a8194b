package app.runtime

import app.chat.ActionTask
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

class CodexDownloader(
    private val abi: String,
    private val source: CodexReleaseSource,
    private val cacheDir: File,
    private val httpClient: OkHttpClient,
    private val sink: ReadWriteGuard,
    private val targetFile: File,
) {
    /**
     * Looks up the Codex release for [abi] on the IO dispatcher, downloads and
     * verifies its archive into a temporary file, hands it to [sink] and returns
     * the release version.
     */
    suspend fun download(): String {
        // An unsupported ABI fails here, before any network call or temporary file is made.
        val target = CodexArtifacts.abiTargets[abi]
            ?: throw IllegalArgumentException("Unsupported Android ABI for Codex: $abi")
        val release = withContext(Dispatchers.IO) { source.fetchRelease(abi) }

        val stagedDir = File(cacheDir, "tmp").apply { mkdirs() }
        // createTempFile gives each call its own name under cacheDir/tmp, so overlapping downloads
        // do not overwrite each other.
        val staged = File.createTempFile("codex-download-", ".tgz", stagedDir)
        try {
            CodexArtifacts.download(httpClient, release.url, staged)
            // The checksum is verified before sink.write, so an archive that fails verification
            // never reaches the sink.
            CodexArtifacts.verifyChecksum(staged, release.checksum)
            sink.write(ActionTask(targetFile, staged, target, 19))
        } finally {
            // Deletion runs whether the download, the check or the write fails; the version is
            // returned only on success.
            staged.delete()
        }
        return release.version
    }
}
