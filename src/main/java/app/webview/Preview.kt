/*
 * Webview action that carries a URL to show as preview.
 */
package app.webview

internal data class Preview(
    val url: String,
) : WebViewAction
