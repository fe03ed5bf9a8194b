/*
 * Runs one speech request through RunCoroutine with ttsClient as a flow of SpeechState values and
 * mirrors each one into state, a read-only StateFlow of DiscoverServices that starts at IDLE.
 * speakText suspends until that flow finishes, and observers see whichever value was written to
 * stateFlow last.
 */
package app.voice

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collectLatest

class SpeechRepository(
    context: Context,
    val scope: CoroutineScope
) {
    val ttsClient = VoiceEngineHolder(context.applicationContext)

    val stateFlow = MutableStateFlow(DiscoverServices.IDLE)
    val state: StateFlow<DiscoverServices> = stateFlow.asStateFlow()

    var speakJob: Job? = null

    suspend fun speakText(text: String) {
        // channelFlow gives RunCoroutine a send channel it can fill from its own coroutines;
        // nothing runs until the collect below starts.
        val flow = channelFlow<SpeechState> { RunCoroutine(ttsClient, text)(this) }
        // Each SpeechState maps to a DiscoverServices value. collectLatest drops a pending mapping
        // when a newer state arrives. Any state not listed throws NoWhenBranchMatchedException.
        flow.collectLatest { api ->
            val targetState = when (api) {
                MessageSink -> DiscoverServices.PREPARING
                SpeechStateSpeaking -> DiscoverServices.SPEAKING
                SpeechStateOk -> DiscoverServices.IDLE
                is SpeechStateError -> DiscoverServices.FAILED
                else -> throw NoWhenBranchMatchedException()
            }
            stateFlow.value = targetState
        }
    }
}
