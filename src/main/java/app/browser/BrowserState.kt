package app.browser

/** The guest browser's state as the main shell sees it. */
sealed interface BrowserState

/** No page is open. */
data object BrowserClosed : BrowserState

/** [url] was asked for and has not finished loading. */
data class BrowserLoading(val url: String) : BrowserState

/** [url] finished loading. */
data class BrowserReady(val url: String) : BrowserState
