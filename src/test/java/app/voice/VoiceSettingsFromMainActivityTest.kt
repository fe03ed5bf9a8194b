package app.voice

import android.Manifest
import android.content.ComponentName
import android.provider.Settings
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import app.install.Language
import app.install.VoskModelSpec
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.MainActivity
import com.dalvaro.andcode.feature.assistant.AndCodeVoiceInteractionService
import com.dalvaro.andcode.feature.wakeword.WakeWordService
import com.dalvaro.andcode.onboardedRule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import com.dalvaro.andcode.feature.wakeword.microphoneSays
import java.io.File

/**
 * Job 41 from the app's start: drawer, Settings, Voice and wake word; a new wake phrase restarts the
 * listening wake-word service, which then answers to the new phrase only.
 */
@RunWith(RobolectricTestRunner::class)
class VoiceSettingsFromMainActivityTest {
    private val app get() = RuntimeEnvironment.getApplication() as AndCodeApplication

    @get:Rule(order = 0)
    val onboarded = onboardedRule {
        // Listening for the wake word needs the assistant role, the microphone and the model.
        Settings.Secure.putString(app.contentResolver, "voice_interaction_service", ComponentName(app, AndCodeVoiceInteractionService::class.java).flattenToString())
        app.settingsStore().setWakeWordEnabled(true)
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        File(app.filesDir, "vosk/" + VoskModelSpec.from(Language.ENGLISH).directoryName).mkdirs()
    }

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @After
    fun clear() = ShadowAudioRecord.clearSource()

    @Test
    fun aNewWakePhraseIsWhatTheServiceListensFor() {
        compose.onNodeWithTag("chat-open-drawer").performClick()
        compose.onNode(hasText("Settings") and hasClickAction()).performClick()
        compose.onNode(hasText("Voice and wake word") and hasClickAction()).performScrollTo().performClick()
        // The app started listening on its start; what starts from here is the page's doing.
        while (shadowOf(app).nextStartedService != null) Unit
        compose.onNodeWithText("Wake phrase").performScrollTo().performClick()
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextReplacement("hello desk")
        compose.onNodeWithText("OK").performClick()
        compose.waitForIdle()
        assertEquals("hello desk", app.settingsStore().settingsFlow.value.wakeWordPhrase)

        // Listening is on, so the page restarted the service; it hears the new phrase.
        val start = shadowOf(app).nextStartedService
        assertEquals(WakeWordService::class.java.name, start.component?.className)
        microphoneSays("well hello desk")
        val service = Robolectric.buildService(WakeWordService::class.java, start).create().startCommand(0, 1)
        val end = System.currentTimeMillis() + 10_000
        // The phrase is set before the broadcast goes: wait for both.
        while ((service.get().activeAssistant == null || shadowOf(app).broadcastIntents.none { it.action == WakeWordService.ACTION_SHOW_ASSISTANT }) && System.currentTimeMillis() < end) Thread.sleep(20)
        assertEquals("hello desk", service.get().activeAssistant)
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == WakeWordService.ACTION_SHOW_ASSISTANT })
        service.destroy()
    }
}
