/*
 * A DisposableEffect body: nothing runs on entry; on disposal the current voice job, if any, is
 * cancelled before the recognizer is destroyed.
 */
package app.core

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import app.voice.SpeechRecognizerManager
import kotlinx.coroutines.Job

/** Ends dictation and releases the recognizer when the shell leaves. */
class SpeechRecognizerDisposer(
    private val speechRecognizer: SpeechRecognizerManager,
    val kind: Int,
    private val voiceJob: MutableState<Job?>,
) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult = scope.onDispose {
        // With a null job, only the recognizer is destroyed.
        voiceJob.value?.cancel()
        speechRecognizer.destroyRecognizer()
    }
}

