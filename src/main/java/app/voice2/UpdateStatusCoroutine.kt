/*
 * Sends the prompt on the IO dispatcher, then updates the status view with a success or error
 * message on the caller's context. Success notifies the activity that the prompt went out. Failure
 * shows the error text and closes the activity after three seconds.
 */
package app.voice2

import android.widget.TextView

import androidx.lifecycle.lifecycleScope

import app.agent.status.SessionClient
import com.dalvaro.andcode.R
import com.dalvaro.andcode.feature.widget.QuickInputActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

suspend fun updateStatus(
    activity: QuickInputActivity,
    prompt: String,
    client: SessionClient,
    statusView: TextView
) {
    val result = withContext(Dispatchers.IO) {
        sendPrompt(activity, prompt, client)
    }
    result.onSuccess {
        statusView.text = activity.getString(R.string.voice_popup_status_success)
        statusView.setTextColor(0xFF55FF55.toInt())
        activity.onPromptSent()
    }
    result.onFailure { error ->
        statusView.text = activity.getString(R.string.voice_popup_status_error, error.message)
        statusView.setTextColor(0xFFFF5555.toInt())
        // This is launched separately, so updateStatus returns without waiting out the delay.
        activity.lifecycleScope.launch {
            finishAfterDelay(3000, activity)
        }
    }
}
