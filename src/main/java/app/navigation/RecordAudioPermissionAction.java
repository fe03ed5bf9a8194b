/*
 * Acts as a no-argument action around the microphone permission, rechecking RECORD_AUDIO on each
 * call. When it is granted, the captured view model, scope, state, recognizer manager and context
 * go to AppScreenKt.toggleVoiceInput; otherwise permissionRequested is set and the launcher starts
 * the permission request. Because the check happens every time, a grant that arrives later makes
 * the next call take the toggle path.
 */
package app.navigation;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.functions.Function0;
import androidx.compose.runtime.MutableState;
import kotlin.Unit;

import app.chat.SessionViewModel;

import android.content.Context;

import app.voice.SpeechRecognizerManager;

public final class RecordAudioPermissionAction implements Function0 {
    public final ActivityResultLauncher launcher;
    public final Context context;
    public final SessionViewModel sessionViewModel;
    public final CoroutineScope scope;
    public final MutableState state;
    public final SpeechRecognizerManager speechRecognizerManager;
    /**
     * Written only on the denied path, and always to true; nothing in this class sets it back.
     */
    public final MutableState permissionRequested;

    public RecordAudioPermissionAction(ActivityResultLauncher launcher, Context context, SessionViewModel sessionViewModel, CoroutineScope coroutineScope, MutableState mutableState, SpeechRecognizerManager speechRecognizerManager, MutableState mutableState2) {
        this.launcher = launcher;
        this.context = context;
        this.sessionViewModel = sessionViewModel;
        this.scope = coroutineScope;
        this.state = mutableState;
        this.speechRecognizerManager = speechRecognizerManager;
        this.permissionRequested = mutableState2;
    }

    @Override
    public final Object invoke() {
        Context context = this.context;
        // 0 is PERMISSION_GRANTED; both a denied and a never-requested permission give a nonzero
        // result.
        boolean granted = ContextCompat.checkSelfPermission(context, "android.permission.RECORD_AUDIO") == 0;
        if (granted) {
            MutableState mutableState = this.state;
            SpeechRecognizerManager speechRecognizerManager = this.speechRecognizerManager;
            AppScreenKt.toggleVoiceInput(this.sessionViewModel, this.scope, mutableState, speechRecognizerManager, context);
        } else {
            // Remember that the permission was asked for, then request it.
            this.permissionRequested.setValue(Boolean.TRUE);
            this.launcher.launch("android.permission.RECORD_AUDIO");
        }
        // The action has no useful result; Unit satisfies Function0's return type.
        return Unit.INSTANCE;
    }
}
