package app.webview

/** A page the guest browser can open, as offered in the chat's link menu. */
data class UrlTarget(val url: String)
