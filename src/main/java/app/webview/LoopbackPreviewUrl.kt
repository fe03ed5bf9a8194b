package app.webview

import android.net.Uri

/** Hosts that name this device; a dev server started in the local runtime listens on one of them. */
private val loopbackHosts = setOf("localhost", "127.0.0.1", "0.0.0.0", "::1", "[::1]")

/** True for an http(s) URL whose host is this device, as a preview of a local dev server is. */
internal fun String.isLoopbackPreviewUrl(): Boolean {
    val uri = runCatching { Uri.parse(trim()) }.getOrNull() ?: return false
    val scheme = uri.scheme?.lowercase()
    if (scheme != "http" && scheme != "https") return false
    val host = uri.host?.lowercase() ?: return false
    return host in loopbackHosts || host.endsWith(".localhost")
}
