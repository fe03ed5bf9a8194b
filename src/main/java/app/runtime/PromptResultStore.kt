package app.runtime

import com.dalvaro.andcode.core.api.PromptRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Generates a title for [request] on the I/O dispatcher and applies it if the session still exists. */
private suspend fun ClaudeCodeProvider.storePromptResult(cacheKey: String, request: PromptRequest) {
    val title = withContext(Dispatchers.IO) { generateTitle(request) }
    // The session may have been removed while the title was generated.
    if (title != null && sessions[cacheKey] != null) {
        renameSession(cacheKey, title)
    }
}
