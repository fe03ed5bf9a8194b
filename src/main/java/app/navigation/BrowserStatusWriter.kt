/*
 * Publishes the workspace's browser status file to AgentState.tempFile, which is set to null when
 * there is no workspace, then runs BrowserStatusReset on the IO dispatcher.
 */
package app.navigation

import app.webview.AgentState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

internal class BrowserStatusWriter(
    private val workspaceDir: File?,
) {
    suspend fun write() {
        val statusFile = workspaceDir?.let { root -> File(root, ".and-code/browser-status.json") }

        AgentState.tempFile = statusFile
        if (statusFile == null) return
        withContext(Dispatchers.IO) { BrowserStatusReset(statusFile).execute() }
    }
}
