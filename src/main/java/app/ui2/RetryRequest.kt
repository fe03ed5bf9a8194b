package app.ui2

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import okhttp3.Response
import java.io.IOException

/**
 * Runs the blocking HTTP [call] on the I/O dispatcher and returns its response. A network failure
 * (IOException) is tried again after 500 ms and 1 s; the third failure is thrown.
 */
suspend fun retryRequest(call: () -> Any?): Response = withContext(Dispatchers.IO) {
    var attempt = 0
    while (true) {
        try {
            return@withContext call() as Response
        } catch (e: IOException) {
            if (++attempt >= 3) throw e
            delay(500L * attempt)
        }
    }
    @Suppress("UNREACHABLE_CODE")
    error("unreachable")
}
