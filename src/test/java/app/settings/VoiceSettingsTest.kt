/*
 * Drives the voice settings screen under Robolectric, with every shown value read from a live
 * SettingsStore and most callbacks wired straight to the store's setters. The composition collects
 * settingsFlow, so each setter call recomposes the screen with the stored value. That
 * recomposition is what makes later rows, such as the OpenAI key row and the wake-phrase summary,
 * reflect earlier taps. The download map fixes English at Downloading(0.5f), and the vocabulary
 * lambda returns the words equal to "zork", so the status lines the test looks for come from known
 * inputs.
 */
package app.settings

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.hasSetTextAction
import androidx.test.core.app.ApplicationProvider
import app.install.Downloading
import app.install.Language
import app.settings2.SettingsStore
import app.voice.DiscoverServices
import com.dalvaro.andcode.ComponentActivityHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import preferences.SettingsPreferences

/** Job 41: the voice page shows the stored voice settings and writes changes back. */
@RunWith(RobolectricTestRunner::class)
class VoiceSettingsTest {
    /**
     * Order 0 makes this rule wrap the compose rule below it, so it is set up before the compose
     * rule and torn down after it.
     */
    @get:Rule(order = 0)
    val hostActivity = ComponentActivityHost()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<ComponentActivity>()

    /**
     * Reads and writes the application's settings preferences; the assertions read
     * settingsFlow.value from this same instance.
     */
    private val store = SettingsStore(SettingsPreferences.open(ApplicationProvider.getApplicationContext<Context>()))
    /**
     * Collects each value the screen passes to the model-download callback.
     */
    private val downloads = mutableListOf<String>()

    @Test
    fun voiceSettingsReachTheStore() {
        compose.setContent {
            // Collecting the flow as state is what turns each store write into a recomposition of
            // the screen below.
            val s by store.settingsFlow.collectAsState()
            // Arguments are positional, so their order must match the screen's parameter list. The
            // vocabulary lambda splits on single spaces and keeps the words equal to "zork": for
            // "hey zork" it returns ["zork"], which the screen reports as the missing word.
            VoiceSettingsScreen(
                s.ttsEnabled, s.ttsProvider, s.ttsAndroidEngine, listOf("com.example.tts" to "Example TTS"), s.ttsSpeechRate, s.ttsPitch,
                DiscoverServices.IDLE, s.ttsOpenAiApiKey, s.ttsOpenAiVoice, s.ttsOpenAiModel, s.ttsElevenLabsApiKey, s.ttsElevenLabsVoiceId,
                s.ttsElevenLabsModel, s.ttsBargeInEnabled, s.continuousConversationEnabled, s.wakeWordEnabled, s.wakeWordPhrase,
                s.wakeWordSensitivity, "en", mapOf(Language.ENGLISH to Downloading(0.5f)), null, emptyList(), emptyList(), null, null,
                s.favoriteModels, "",
                store::setTtsEnabled, store::setTtsProvider, store::setTtsAndroidEngine, store::setTtsSpeechRate, store::setTtsPitch, {},
                store::setTtsOpenAiApiKey, store::setTtsOpenAiVoice, store::setTtsOpenAiModel, store::setTtsElevenLabsApiKey,
                store::setTtsElevenLabsVoiceId, store::setTtsElevenLabsModel, store::setTtsBargeInEnabled, store::setContinuousConversation,
                store::setWakeWordEnabled, store::setWakeWordPhrase, { phrase -> phrase.split(" ").filter { it == "zork" } },
                store::setWakeWordSensitivity, { store.setWakeWordModelLanguage(it) }, { downloads += it }, {}, {}, { _, _ -> }, { _, _ -> }, {}, {},
            )
        }
        // The assertion expects ttsEnabled to be false after one tap, so this step relies on the
        // stored default being on.
        compose.onNodeWithText("Read answers aloud").performClick()
        // runOnIdle waits for the tap and any recomposition to settle before the store is read.
        compose.runOnIdle { assertFalse(store.settingsFlow.value.ttsEnabled) }

        // Switching to OpenAI shows its key, voice and model rows instead of the engine row.
        compose.onNodeWithText("Voice provider").performClick()
        compose.onNodeWithText("OpenAI").performClick()
        // The option labelled "OpenAI" is stored as the lowercase id "openai".
        compose.runOnIdle { assertEquals("openai", store.settingsFlow.value.ttsProvider) }
        compose.onNodeWithText("API key").performClick()
        // Takes the first node that accepts text input, which the test expects to be the dialog's
        // field.
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("sk-test")
        // The new key reaches the store only when the dialog is confirmed.
        compose.onNodeWithText("OK").performClick()
        compose.runOnIdle { assertEquals("sk-test", store.settingsFlow.value.ttsOpenAiApiKey) }

        // A phrase with a word the model lacks is stored and the word is named.
        compose.onNodeWithText("Wake phrase").performScrollTo().performClick()
        // As with the key dialog, index 0 is expected to be the phrase dialog's text field.
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("hey zork")
        compose.onNodeWithText("OK").performClick()
        compose.runOnIdle { assertEquals("hey zork", store.settingsFlow.value.wakeWordPhrase) }
        // The row's text is the stored phrase and the missing-word line, joined by a newline.
        compose.onNodeWithText("hey zork\nNot in the model's vocabulary: zork").assertExists()

        // The model is still downloading, so no second download is offered.
        compose.onNodeWithText("English · downloading 50%").performScrollTo().assertExists()
        // English is mapped to Downloading in the screen's input, so no download button is
        // expected for it.
        compose.onNodeWithText("Download the speech model").assertDoesNotExist()
    }
}
