/*
 * Webview action that carries a URL to open.
 */
package app.webview

internal data class Open(
    val url: String,
) : WebViewAction
