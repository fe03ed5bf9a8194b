package app.settings

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.runtime.State
import app.install.InstalledState
import app.install.InstallLanguages.languageFor
import app.install.Language
import app.settings3.SettingsUiState
import app.settings3.startWakeWordService
import com.dalvaro.andcode.R
import com.dalvaro.andcode.feature.wakeword.WakeWordService
import java.util.Locale

/**
 * The voice page's wake-word switch. Turning it on needs the microphone permission (asked for
 * through [requestAudioPermission]) and the permission to draw over other apps (its settings page
 * opens with a notice), then the model of the chosen language: a missing model is downloaded
 * first, and the switch stays off. Listening starts at once; the switch falls back to off when the
 * service can't start. Turning it off stops the service.
 */
class SettingsAction(
    private val hasAudioPermission: () -> Boolean,
    private val requestAudioPermission: () -> Unit,
    private val hasOverlayPermission: () -> Boolean,
    private val context: Context,
    private val openOverlaySettings: () -> Unit,
    private val viewModel: SettingsViewModel,
    private val state: State<SettingsUiState>,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        if (!enabled) {
            viewModel.setWakeWordEnabled(false)
            context.stopService(Intent(context, WakeWordService::class.java))
            return
        }
        if (!hasAudioPermission()) {
            requestAudioPermission()
            return
        }
        if (!hasOverlayPermission()) {
            Toast.makeText(context, R.string.voice_settings_overlay_needed, Toast.LENGTH_LONG).show()
            openOverlaySettings()
            return
        }
        val languageId = state.value.wakeWordLanguage ?: languageFor(Locale.getDefault()).code
        val language = Language.fromId(languageId) ?: languageFor(Locale.getDefault())
        if (state.value.voskModelStates[language] !is InstalledState) {
            Toast.makeText(context, R.string.voice_settings_model_downloading, Toast.LENGTH_LONG).show()
            viewModel.downloadModel(languageId)
            return
        }
        viewModel.setWakeWordEnabled(true)
        if (!startWakeWordService(context, languageId)) {
            viewModel.setWakeWordEnabled(false)
            Toast.makeText(context, R.string.voice_settings_wake_word_failed, Toast.LENGTH_SHORT).show()
        }
    }
}

/**
 * Stores a new wake phrase (kind 3, the only kind the graph builds), then runs [onChanged], which
 * restarts listening so the phrase applies at once.
 */
class SettingsNavCallback(
    private val viewModel: SettingsViewModel,
    private val kind: Int,
    private val onChanged: () -> Unit,
) : (String) -> Unit {
    override fun invoke(phrase: String) {
        check(kind == 3) { "no settings callback of kind $kind" }
        viewModel.setWakeWordPhrase(phrase.trim())
        onChanged()
    }
}
