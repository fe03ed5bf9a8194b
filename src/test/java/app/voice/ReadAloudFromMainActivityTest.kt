package app.voice

import android.speech.tts.TextToSpeech
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.MainActivity
import com.dalvaro.andcode.R
import com.dalvaro.andcode.SpeechEngines
import com.dalvaro.andcode.onboardedRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowTextToSpeech
import java.util.Locale

/**
 * Job 45's read-aloud from the app's start: the voice page's sample is spoken by the engine the
 * page's settings name (the speech repository's flow), and the page shows when it has been read.
 */
@RunWith(RobolectricTestRunner::class)
class ReadAloudFromMainActivityTest {
    private val app get() = RuntimeEnvironment.getApplication() as AndCodeApplication

    @get:Rule(order = 0)
    val onboarded = onboardedRule {
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault())
    }

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    private val engines = SpeechEngines()

    @Test
    fun theSampleIsReadAloud() {
        compose.onNodeWithTag("chat-open-drawer").performClick()
        compose.onNode(hasText("Settings") and hasClickAction()).performClick()
        compose.onNode(hasText("Voice and wake word") and hasClickAction()).performScrollTo().performClick()
        compose.onNodeWithText("Play a sample").performScrollTo().performClick()
        val sample = app.getString(R.string.voice_preview_sample)
        assertTrue(engines.runUntil(10_000) { ShadowTextToSpeech.getLastTextToSpeechInstance()?.let { shadowOf(it).lastSpokenText } == sample })
        assertEquals(TextToSpeech.QUEUE_FLUSH, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).queueMode)
        // Spoken to the end (the engine reports start and end), the row is back from "Speaking…", not failed.
        ShadowLooper.idleMainLooper()
        compose.waitForIdle()
        compose.onNodeWithText("Hear the voice with these settings").assertExists()
        compose.onNodeWithText("The sample could not be played").assertDoesNotExist()
    }
}
