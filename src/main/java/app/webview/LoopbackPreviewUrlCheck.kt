/*
 * Predicate object that delegates to isLoopbackPreviewUrl for each URL string.
 */
package app.webview

internal object LoopbackPreviewUrlCheck : (String) -> Boolean {
    override fun invoke(url: String): Boolean = url.isLoopbackPreviewUrl()
}
