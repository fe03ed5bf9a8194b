package app.chat

import androidx.compose.runtime.MutableState
import app.webview.PreviewFiles
import java.io.File

// Watches the preview file while enabled and publishes each stable version to the state.
class DelayedCheckCoroutine(
    private val enabled: Boolean,
    private val file: File?,
    private val resultState: MutableState<Any?>,
) {
    suspend fun run() {
        // When disabled or given no file, returns at once and leaves the state's current value
        // untouched.
        if (!enabled) return
        val target = file ?: return
        PreviewFiles.awaitStableFile(target, StableDelayMillis) { resultState.value = ((resultState.value as? Long) ?: 0L) + 1L }
    }

    companion object {
        private const val StableDelayMillis: Long = 1_500L
    }
}
