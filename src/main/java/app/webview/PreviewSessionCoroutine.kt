/*
 * If sessionId or tool is null, nothing happens. Otherwise a 1000 ms limit and a block go to
 * awaitReadyOrTimeout, and the block loads a preview action and hands it to the callback held in
 * sessionsFlow.
 */
package app.webview

import R.T0_2
import R3.h_2
import app.agent.status.AgentId
import app.ui2.awaitReadyOrTimeout
import java.io.File
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.previewSessionCoroutine(
    sessionId: String?,
    tool: AgentId?,
    readyFlow: h_2<Boolean>,
    workingDirectory: File,
    stored: T0_2<*>,
    sessionsFlow: T0_2<*>,
) {
    if (sessionId != null && tool != null) {
        readyFlow.awaitReadyOrTimeout(1000L) {
            (handoffCoroutine({ startServerCoroutine(sessionId, tool, workingDirectory, stored) }, SessionTitleLookup(0, sessionsFlow)))
        }
    }
}
