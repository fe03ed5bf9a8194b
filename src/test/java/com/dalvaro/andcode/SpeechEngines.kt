package com.dalvaro.andcode

import android.speech.tts.TextToSpeech
import java.util.concurrent.TimeUnit
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowTextToSpeech

/** Initialises each new speech engine as the platform would, while the main thread runs. */
class SpeechEngines {
    private val initialised = mutableListOf<TextToSpeech>()

    /** Runs the main thread until [condition] holds (at most [timeoutMs]); returns whether it does. */
    fun runUntil(timeoutMs: Long, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition() && System.currentTimeMillis() < end) {
            ShadowTextToSpeech.getLastTextToSpeechInstance()?.let { tts ->
                val init = shadowOf(tts).onInitListener
                if (init != null && !initialised.contains(tts)) initialised += tts.also { init.onInit(TextToSpeech.SUCCESS) }
            }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
        return condition()
    }
}
