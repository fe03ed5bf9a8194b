/*
 * Opens a provider sign-in URL in the browser. When openInBrowser returns false, any running auth
 * job on the view model is cancelled and a status message is set. Both values of branch take the
 * same path.
 */
package app.assistant.actions

import android.content.Context
import browser.openInBrowser
import com.dalvaro.andcode.R
import app.settings3.ProviderAuthViewModel2

// Auth launchers for provider sign-in flows.
internal class OpenUrlAction(
    private val context: Context,
    private val viewModel: ProviderAuthViewModel2,
    private val branch: Int,
) : (String) -> Unit {
    override fun invoke(url: String) = when (branch) {
        0 -> {
            val requestedUrl = url
            if (!openInBrowser(context, requestedUrl)) {
                val opening = context.getString(R.string.agent_connection_opening_browser)
                // authJob is nullable, so cancel is skipped when no auth job is running.
                viewModel.authJob?.cancel()
                // takeUnless turns a blank string resource into null, so setAuthMessage never gets
                // empty text.
                viewModel.setAuthMessage(opening.takeUnless(String::isBlank))
            }
            Unit
        }
        else -> {
            val requestedUrl = url
            if (!openInBrowser(context, requestedUrl)) {
                val opening = context.getString(R.string.agent_connection_opening_browser)
                viewModel.authJob?.cancel()
                viewModel.setAuthMessage(opening.takeUnless(String::isBlank))
            }
            Unit
        }
    }
}
