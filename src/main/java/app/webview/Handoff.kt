/*
 * Webview action whose only payload is a status file.
 */
package app.webview

import java.io.File

internal data class Handoff(
    val statusFile: File,
) : WebViewAction
