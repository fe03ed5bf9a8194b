/*
 * Reports speech recognition progress on the quick input screen through a status view, the
 * activity and an input field. Ready-for-speech and end-of-speech set listening and processing
 * status strings. Partial results put the first candidate into the input field as recognition goes
 * on. onResults submits the first candidate through the activity or, when there is none or it is
 * blank, shows a no-speech status and resets voice input. onError shows an error status in a fixed
 * colour and also resets voice input. The other callbacks do nothing.
 */
package app.voice2;

import android.os.Bundle;
import android.speech.RecognitionListener;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvaro.andcode.R;
import com.dalvaro.andcode.feature.widget.QuickInputActivity;


import java.util.ArrayList;

import andcode.support.StringUtils;

public final class SpeechListener implements RecognitionListener {

    public final TextView statusView;
    public final QuickInputActivity activity;
    public final EditText inputView;

    public SpeechListener(EditText editText, QuickInputActivity quickInputActivity, TextView textView) {
        this.statusView = textView;
        this.activity = quickInputActivity;
        this.inputView = editText;
    }

    @Override
    public final void onBeginningOfSpeech() {
    }

    @Override
    public final void onBufferReceived(byte[] bArr) {
    }

    @Override
    public final void onEndOfSpeech() {
        String string = this.activity.getString(R.string.voice_popup_status_processing);
        this.statusView.setText(string);
    }

    @Override
    public final void onError(int i) {
        QuickInputActivity quickInputActivity = this.activity;
        String string = quickInputActivity.getString(R.string.voice_popup_status_recognition_error);
        TextView textView = this.statusView;
        textView.setText(string);
        textView.setTextColor(-43691);
        QuickInputActivity.resetVoiceInput(quickInputActivity);
    }

    @Override
    public final void onEvent(int i, Bundle bundle) {
    }

    @Override
    public final void onPartialResults(Bundle bundle) {
        // Candidates are read from the results_recognition list of the bundle; a null bundle or
        // missing list leaves the input field unchanged.
        ArrayList<String> stringArrayList = bundle != null ? bundle.getStringArrayList("results_recognition") : null;
        if (stringArrayList != null) {
            String str = (String) kotlin.collections.CollectionsKt.firstOrNull(stringArrayList);
            // firstOrNull gives null for an empty list, so no text is set then.
            if (str != null) {
                this.inputView.setText(str);
            }
        }
    }

    @Override
    public final void onReadyForSpeech(Bundle bundle) {
        String string = this.activity.getString(R.string.voice_popup_status_listening);
        this.statusView.setText(string);
    }

    @Override
    public final void onResults(Bundle bundle) {
        ArrayList<String> stringArrayList = bundle != null ? bundle.getStringArrayList("results_recognition") : null;
        String str = stringArrayList != null ? (String) kotlin.collections.CollectionsKt.firstOrNull(stringArrayList) : null;
        TextView textView = this.statusView;
        QuickInputActivity quickInputActivity = this.activity;
        // A null bundle, a missing or empty list, or a blank first candidate all end here without
        // submitting anything.
        if (str == null || StringUtils.isBlank(str)) {
            textView.setText(quickInputActivity.getString(R.string.voice_popup_status_no_speech));
            QuickInputActivity.resetVoiceInput(quickInputActivity);
            return;
        }
        // The final text is shown in the input field, then submitted together with the status
        // view.
        this.inputView.setText(str);
        int i = QuickInputActivity.REQUEST_CODE;
        quickInputActivity.submitText(textView, str);
    }

    @Override
    public final void onRmsChanged(float f) {
    }

}
