/*
 * Generates a title for a prompt request on the IO dispatcher and, only when a title comes back,
 * renames the session to it.
 */
package app.runtime

import com.dalvaro.andcode.core.api.PromptRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class PromptSendTask(
  private val host: AntigravityBackend,
  private val sessionId: String,
  private val request: PromptRequest,
) {
  suspend fun run() {
    withContext(Dispatchers.IO) {
      host.generateTitle(request)
    }?.let { title -> host.store.renameSession(sessionId, title) }
  }
}
