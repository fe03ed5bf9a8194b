/*
 * Takes speech recognition requests from the system and forwards each one to another installed
 * recognition service, relaying its callbacks back. Each start builds a fresh SpeechRecognizer
 * bound to the first matching service from another package, so the app never picks itself. Stop
 * and cancel go to that recognizer, and it is destroyed on the next start or when the service is
 * destroyed.
 */
package com.dalvaro.andcode.feature.assistant

import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognitionService
import android.speech.SpeechRecognizer

/**
 * The recognition service an assistant must name. The app has no recogniser of its own, so it
 * hands each request to another installed one and passes its events back.
 */
class AssistantRecognitionService : RecognitionService() {
    /**
     * The recognizer of the latest request only; null before the first start and after destroy.
     */
    private var recognizer: SpeechRecognizer? = null

    override fun onStartListening(intent: Intent, callback: Callback) {
        // A recognizer left from an earlier request is destroyed first, so at most one is live.
        recognizer?.destroy()
        val service = packageManager.queryIntentServices(Intent(SERVICE_INTERFACE), 0)
            .map { it.serviceInfo }
            .firstOrNull { it.packageName != packageName }
        // With no other recognition service installed the request fails at once with ERROR_CLIENT.
        if (service == null) {
            callback.error(SpeechRecognizer.ERROR_CLIENT)
            return
        }
        val speech = SpeechRecognizer.createSpeechRecognizer(this, ComponentName(service.packageName, service.name))
        recognizer = speech
        speech.setRecognitionListener(object : RecognitionListener {
            // The listener receives nullable bundles; the Callback methods are given empty ones in
            // their place.
            override fun onReadyForSpeech(params: Bundle?) = callback.readyForSpeech(params ?: Bundle())
            override fun onBeginningOfSpeech() = callback.beginningOfSpeech()
            override fun onRmsChanged(rmsdB: Float) = callback.rmsChanged(rmsdB)
            override fun onBufferReceived(buffer: ByteArray?) = callback.bufferReceived(buffer ?: ByteArray(0))
            override fun onEndOfSpeech() = callback.endOfSpeech()
            override fun onError(error: Int) = callback.error(error)
            override fun onResults(results: Bundle?) = callback.results(results ?: Bundle())
            override fun onPartialResults(partialResults: Bundle?) = callback.partialResults(partialResults ?: Bundle())
            // Custom events from the recognizer are not passed on.
            override fun onEvent(eventType: Int, params: Bundle?) = Unit
        })
        speech.startListening(intent)
    }

    override fun onStopListening(callback: Callback) {
        recognizer?.stopListening()
    }

    override fun onCancel(callback: Callback) {
        recognizer?.cancel()
    }

    override fun onDestroy() {
        recognizer?.destroy()
        recognizer = null
        super.onDestroy()
    }
}
