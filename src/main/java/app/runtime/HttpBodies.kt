package app.runtime

import okhttp3.Response
import java.io.IOException

/** The body as UTF-8 text; a response without one fails. */
fun Response.bodyUtf8(): String = body?.bytes()?.toString(Charsets.UTF_8) ?: throw IOException("Empty response body")

/** Keeps a log below [maxBytes]: a larger one starts over empty. */
fun java.io.File.useMaxSize(maxBytes: Long) {
    if (isFile && length() > maxBytes) writeText("")
}
