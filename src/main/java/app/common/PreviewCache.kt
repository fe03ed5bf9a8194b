package app.common

import app.links.LinkPreview
import app.webview.isLoopbackPreviewUrl

/**
 * The link previews already loaded, by url. A loopback page is only reachable while the local
 * runtime serves it, so it is loaded only when [PreviewCache.preview] is told so, and a failed load
 * of one is not kept.
 */
class PreviewCache {
    private val previews = HashMap<String, LinkPreview>()

    @Synchronized
    fun preview(url: String, localServerRunning: Boolean): LinkPreview {
        previews[url]?.let { return it }
        val loopback = url.isLoopbackPreviewUrl()
        if (loopback && !localServerRunning) return LinkPreview(url, null, false)
        val preview = LinkPreview.load(url)
        if (preview.reachable || !loopback) previews[url] = preview
        return preview
    }
}
