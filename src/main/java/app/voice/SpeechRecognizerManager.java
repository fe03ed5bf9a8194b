/*
 * Holds a context and at most one SpeechRecognizer, and releases that recognizer on request.
 */
package app.voice;

import android.content.Context;
import android.speech.SpeechRecognizer;
import android.util.Log;

public final class SpeechRecognizerManager {
    private static final String TAG = "SpeechRecognizerManager";
    public final Context context;
    public SpeechRecognizer recognizer;

    public SpeechRecognizerManager(Context context) {
        this.context = context;
    }

    /**
     * Failures from destroy are logged as warnings and not rethrown.
     */
    public final void destroyRecognizer() {
        try {
            SpeechRecognizer speechRecognizer = this.recognizer;
            if (speechRecognizer != null) {
                speechRecognizer.destroy();
            }
        } catch (Exception e) {
            Log.w(TAG, "Failed to destroy recognizer", e);
        }
        // Cleared even when destroy throws, so a second call does nothing and a new recognizer can
        // be assigned.
        this.recognizer = null;
    }
}
