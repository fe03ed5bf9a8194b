package app.install

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException
import java.util.zip.ZipInputStream

/**
 * Keeps the speech models under [directory], one folder per model, and fetches their archives
 * with [client].
 */
class ModelStorage(
    private val client: OkHttpClient,
    val directory: File,
) {
    /** The folder the model of [spec] lives in once installed. */
    fun fileFor(spec: VoskModelSpec): File = File(directory, spec.directoryName)

    fun isInstalled(spec: VoskModelSpec): Boolean = fileFor(spec).isDirectory

    /**
     * Downloads the zip archive of [spec] and unpacks it into [target]. The archive may be at most
     * twice the expected size; [onProgress] hears how far the download is.
     */
    suspend fun download(spec: VoskModelSpec, target: File, onProgress: (DownloadEvent) -> Unit) = withContext(Dispatchers.IO) {
        client.newCall(Request.Builder().url(spec.downloadUrl).build()).execute().use { response ->
            val body = response.body
            if (!response.isSuccessful || body == null) throw IOException("Model download failed with HTTP ${response.code}")
            val total = body.contentLength().takeIf { it > 0 } ?: spec.approximateBytes
            val input = ProgressInputStream(body.byteStream(), total, spec.approximateBytes * 2, onProgress)
            ZipInputStream(input).use { zip ->
                val root = target.canonicalFile
                while (true) {
                    val entry = zip.nextEntry ?: break
                    val file = File(root, entry.name).canonicalFile
                    // An entry may not climb out of the target folder.
                    if (!file.path.startsWith(root.path + File.separator)) throw IOException("Bad archive entry ${entry.name}")
                    if (entry.isDirectory) {
                        file.mkdirs()
                    } else {
                        file.parentFile?.mkdirs()
                        file.outputStream().use { zip.copyTo(it) }
                    }
                }
            }
        }
    }
}
