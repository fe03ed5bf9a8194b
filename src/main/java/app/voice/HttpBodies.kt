/*
 * Shared HTTP helpers: a JSON media type for request bodies, and a reader that copies a response
 * body into memory up to a size cap.
 */
package app.voice

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody
import java.io.ByteArrayOutputStream
import java.io.IOException

// Upper bound for a downloaded speech audio body (25 MiB).
private const val MAX_TTS_AUDIO_BYTES = 26_214_400L

val jsonMediaType = "application/json; charset=utf-8".toMediaType()

@Throws(IOException::class)
fun readBodyBytes(body: ResponseBody): ByteArray {
    body.byteStream().use { input ->
        val output = ByteArrayOutputStream()
        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
        var total = 0L
        while (true) {
            val read = input.read(buffer)
            if (read < 0) {
                break
            }
            total += read
            if (total > MAX_TTS_AUDIO_BYTES) {
                throw IOException("TTS audio response is too large")
            }
            output.write(buffer, 0, read)
        }
        return output.toByteArray()
    }
}
