package com.dalvaro.andcode.feature.wakeword

import android.app.Application
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import app.install.Language
import app.install.VoskModelSpec
import com.dalvaro.andcode.AndCodeApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAudioRecord
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/** The microphone says [words] once, then stays silent (the stand-in recogniser reads characters from the samples). */
internal fun microphoneSays(words: String) {
    val pcm = (words.map { it.code } + List(8000) { 0 }).flatMap { listOf((it and 0xff).toByte(), (it shr 8).toByte()) }.toByteArray()
    var position = 0
    ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
        override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
            val count = minOf(sizeInBytes, pcm.size - position)
            if (count <= 0) {
                Thread.sleep(10)
                audioData.fill(0, offsetInBytes, offsetInBytes + sizeInBytes)
                return sizeInBytes
            }
            System.arraycopy(pcm, position, audioData, offsetInBytes, count)
            position += count
            return count
        }
    })
}

/**
 * Job 44: the wake-word service listens with the installed offline model and asks for the
 * assistant when it hears the phrase. The microphone plays the stand-in recogniser's "speech":
 * samples that carry the characters of what is said, then silence.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = AndCodeApplication::class)
class WakeWordServiceTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /** Waits up to [millis] for [condition]. */
    private fun within(millis: Long, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            if (condition()) return true
            Thread.sleep(20)
        }
        return condition()
    }

    private fun shownAssistant() = shadowOf(app).broadcastIntents.any { it.action == WakeWordService.ACTION_SHOW_ASSISTANT }

    private fun start(language: String?) =
        Robolectric.buildService(WakeWordService::class.java, Intent().putExtra(WakeWordService.EXTRA_LANGUAGE, language)).create().startCommand(0, 1)

    @After
    fun clear() = ShadowAudioRecord.clearSource()

    @Test
    fun hearingThePhraseAsksForTheAssistant() {
        File(app.filesDir, "vosk/" + VoskModelSpec.from(Language.ENGLISH).directoryName).mkdirs()
        microphoneSays("well hey and code")
        val controller = start("en")
        val service = controller.get()
        assertEquals(9001, shadowOf(service).lastForegroundNotificationId)
        assertTrue(within(10_000) { shownAssistant() })
        assertEquals("hey and code", service.activeAssistant)
        // The assistant answering lets the phrase be heard again.
        cancelWakeWordRequest("hey and code")
        assertEquals(null, service.activeAssistant)
        controller.destroy()
    }

    @Test
    fun otherSpeechOrAMissingModelAsksForNothing() {
        microphoneSays("hey and code")
        val noModel = start("en")
        assertTrue(within(10_000) { shadowOf(noModel.get()).isStoppedBySelf })
        noModel.destroy()
        File(app.filesDir, "vosk/" + VoskModelSpec.from(Language.ENGLISH).directoryName).mkdirs()
        microphoneSays("hey and coat")
        // Without a language the device's one is used (English here).
        val other = start(null)
        assertTrue(!within(1_500) { shownAssistant() })
        other.destroy()
    }

    // The system restarts the service with no intent: it listens in the language the settings hold.
    @Test
    fun aRestartWithNoIntentListensInTheChosenLanguage() {
        (app as AndCodeApplication).settingsStore().setWakeWordModelLanguage("ja")
        File(app.filesDir, "vosk/" + VoskModelSpec.from(Language.JAPANESE).directoryName).mkdirs()
        microphoneSays("hey and code")
        val controller = Robolectric.buildService(WakeWordService::class.java).create()
        controller.get().onStartCommand(null, 0, 1)
        assertTrue(within(10_000) { shownAssistant() })
        controller.destroy()
    }

    // The voice page restarts listening (a new phrase or sensitivity) by starting the running
    // service again: the earlier listening stops, so one loop reads the microphone, with the new phrase.
    @Test
    fun aNewStartReplacesTheListeningLoop() {
        File(app.filesDir, "vosk/" + VoskModelSpec.from(Language.ENGLISH).directoryName).mkdirs()
        val readers = ConcurrentHashMap.newKeySet<Thread>()
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                readers += Thread.currentThread()
                Thread.sleep(10)
                audioData.fill(0, offsetInBytes, offsetInBytes + sizeInBytes)
                return sizeInBytes
            }
        })
        val controller = start("en")
        try {
            assertTrue(within(10_000) { readers.isNotEmpty() })
            controller.withIntent(Intent().putExtra(WakeWordService.EXTRA_LANGUAGE, "en")).startCommand(0, 2)
            // Until the stopped loop's last read is over, a pass may still see it (or none yet, under load).
            within(20_000) { readers.clear(); Thread.sleep(500); readers.size == 1 }
            assertEquals(1, readers.size)
        } finally {
            controller.destroy()
        }
    }
}
