/*
 * Awaits start and passes its action to onAction, unless null.
 */
package app.webview

internal suspend fun handoffCoroutine(start: suspend () -> WebViewAction?, onAction: (WebViewAction) -> Any?) {
    start()?.let { onAction(it) }
}
