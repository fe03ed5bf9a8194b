/*
 * TextToSpeech init callback that sets the engine's language, marks the engine ready or not,
 * applies rate and pitch when ready, and completes readyFlow with the outcome.
 */
package app.voice;

import android.speech.tts.TextToSpeech;

public final class TtsInitListener implements TextToSpeech.OnInitListener {
    public final TtsEngine service;

    public TtsInitListener(TtsEngine ttsEngine) {
        this.service = ttsEngine;
    }

    @Override
    public final void onInit(int status) {
        TtsEngine ttsEngine = this.service;
        // Once shutdown has been requested the callback does nothing, so readyFlow is not
        // completed on this path.
        if (!ttsEngine.shutdownRequested) {
            TextToSpeech engine = ttsEngine.tts;
            // Starts at -2 so a failed init or a null engine counts as unsupported without calling
            // setLanguage.
            int langResult = -2;
            if (!(status != 0 || engine == null)) {
                langResult = engine.setLanguage(ttsEngine.config.locale);
            }

            // -1 and -2 mean the language data is missing or the language is not supported
            ttsEngine.ready = (status != 0 || engine == null || langResult == -1 || langResult == -2) ^ true;
            // Speech rate and pitch are applied only after the language was accepted.
            if (ttsEngine.ready) {
                if (engine != null) {
                    engine.setSpeechRate(ttsEngine.config.speechRate);
                }
                if (engine != null) {
                    engine.setPitch(ttsEngine.config.pitch);
                }
            }
            // Completed with false as well as true, so anything waiting on readyFlow gets an
            // answer whenever init reports before shutdown.
            ttsEngine.readyFlow.complete(ttsEngine.ready);
        }
    }
}
