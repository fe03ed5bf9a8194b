package app.common

import app.links.LinkPreview
import app.webview.isLoopbackPreviewUrl

/**
 * The link previews already loaded, by url. A loopback page (a dev server) is only reachable while
 * the local runtime serves it, so it is loaded only when [PreviewCache.preview] is told so, and,
 * as its server may start or stop at any time, it is loaded again at each call rather than kept.
 */
class PreviewCache {
    private val previews = HashMap<String, LinkPreview>()

    @Synchronized
    fun preview(url: String, localServerRunning: Boolean): LinkPreview {
        previews[url]?.let { return it }
        val loopback = url.isLoopbackPreviewUrl()
        if (loopback && !localServerRunning) return LinkPreview(url, null, false)
        val preview = LinkPreview.load(url)
        if (!loopback) previews[url] = preview
        return preview
    }
}
