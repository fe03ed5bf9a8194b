/*
 * Pending browser-login value with URL and transcript, printed as AwaitingBrowser(...).
 */
package app.runtime

data class AwaitingBrowserInfo(val url: String, val transcript: String) : BrowserLoginPending {
    override fun toString(): String = "AwaitingBrowser(url=$url, transcript=$transcript)"
}
