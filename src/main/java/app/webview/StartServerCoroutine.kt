/*
 * Runs loadPreviewAction on the IO dispatcher and returns its nullable WebViewAction result to the
 * suspended caller.
 */
package app.webview

import R.T0_2
import app.agent.status.AgentId
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun startServerCoroutine(
    sessionId: String,
    tool: AgentId,
    workingDirectory: File,
    stored: T0_2<*>,
): WebViewAction? = withContext(Dispatchers.IO) {
    loadPreviewAction(sessionId, tool, workingDirectory, stored)
}
