/*
 * Resolves the suspended speak call for one utterance id. A start event runs onStartAction, done
 * resumes true, and either error overload or a stop resumes false. Events carrying other ids are
 * ignored, and the isActive check skips resuming a continuation that is no longer active.
 */
package app.voice

import android.speech.tts.UtteranceProgressListener
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

class UtteranceCallback(
    val utteranceId: String,
    val onStartAction: () -> Unit,
    val continuation: CancellableContinuation<Boolean>
) : UtteranceProgressListener() {
    override fun onStart(`$action`: String?) {
        if (`$action` == utteranceId) {
            onStartAction.invoke()
        }
    }

    override fun onDone(`$action`: String?) {
        if (`$action` == utteranceId && continuation.isActive) {
            continuation.resume(true)
        }
    }

    override fun onError(`$action`: String?, errorCode: Int) {
        if (`$action` == utteranceId && continuation.isActive) {
            continuation.resume(false)
        }
    }

    /**
     * A stop or an interruption, such as the stop issued by TtsEngine.start, reports failure for
     * the utterance.
     */
    override fun onStop(`$action`: String, interrupted: Boolean) {
        if (`$action` == utteranceId && continuation.isActive) {
            continuation.resume(false)
        }
    }

    override fun onError(`$action`: String?) {
        if (`$action` == utteranceId && continuation.isActive) {
            continuation.resume(false)
        }
    }
}
