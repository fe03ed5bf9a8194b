/*
 * Ensures a session exists, optionally stores its id in preferences, and sends the user's prompt
 * with the chosen provider, model and agent. Any failure other than cancellation is shown as an
 * error.
 */
package app.voice

import com.dalvaro.andcode.R
import app.agent.status.SessionClient
import com.dalvaro.andcode.core.api.PromptRequest
import kotlin.coroutines.cancellation.CancellationException

/** Reuses or creates the voice session, remembers it when continuous conversation is on, and sends the prompt. */
class SessionStartCoroutine(
    private val viewModel: AssistantVoiceSession,
    private val connection: SessionClient,
    private val inputText: String,
) {
        suspend operator fun invoke() = runCatching {
            // An existing sessionId is reused; otherwise a new session is titled with the first 48
            // characters of the input, so a 100-character prompt gives "Voice: " plus 48
            // characters. The id is stored so event filtering and later prompts use it.
            val sessionId = viewModel.sessionId ?: connection.createSession(
                title = "Voice: ${inputText.take(48)}",
                directory = viewModel.workspacePath.orEmpty(),
            ).id.also { viewModel.sessionId = it }
            val preferences = viewModel.repository.preferences
            val continuous = preferences.getBoolean("continuous_conversation", false)
            if (continuous) {
                // apply() writes in the background without blocking.
                preferences.edit().putString("assistant_session_id", sessionId).apply()
            }
            // Provider and model prefer the assistant-specific keys and fall back to the general
            // ones; any of them may be null.
            connection.promptAsync(
                sessionId,
                PromptRequest(
                    inputText,
                    preferences.getString("assistant_provider_id", null) ?: preferences.getString("provider_id", null),
                    preferences.getString("assistant_model_id", null) ?: preferences.getString("model_id", null),
                    preferences.getString("agent_id", null),
                ),
            )
        }.onFailure {
            if (it is CancellationException) throw it
            viewModel.showError(it.message ?: viewModel.context.getString(R.string.voice_error_send))
        }
}
