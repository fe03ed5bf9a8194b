package app.voice2

import app.agent.status.SessionClient
import andcode.support.StringUtils
import com.dalvaro.andcode.R
import com.dalvaro.andcode.core.api.PromptRequest
import com.dalvaro.andcode.feature.widget.QuickInputActivity
import kotlin.coroutines.cancellation.CancellationException

suspend fun sendPrompt(
    activity: QuickInputActivity,
    prompt: String,
    client: SessionClient,
): Result<Unit> {
    // Any exception from creating the session or sending the prompt, other than cancellation, becomes
    // a failed Result, not a throw.
    return runCatching {
        // The prompt is shortened with a limit of 30 before it goes into the session title.
        val title = StringUtils.ellipsize(30, prompt)
        val sessionTitle = activity.getString(R.string.voice_popup_session_title, title)

        val session = client.createSession(title = sessionTitle, directory = "")
        client.promptAsync(
            session.id,
            PromptRequest(prompt)
        )
    }.onFailure { if (it is CancellationException) throw it }
}
