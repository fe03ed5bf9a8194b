package app.voice

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.dalvaro.andcode.feature.assistant.AndCodeVoiceInteractionService

/**
 * The receivers the voice features register at run time; [kind] says what [target] is. Kind 0:
 * SHOW_ASSISTANT for the voice interaction service, which shows the assistant session once the
 * service is ready, handing on the request's "assistant_session_id".
 */
class AssistantReceiver(private val kind: Int, private val target: Any) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when (kind) {
            0 -> {
                val service = target as AndCodeVoiceInteractionService
                if (!service.ready) return
                val args = Bundle().apply { putString("assistant_session_id", intent.getStringExtra("assistant_session_id")) }
                service.showSession(args, AndCodeVoiceInteractionService.DEFAULT_FLAGS)
            }
        }
    }
}
