package app.navigation;

import Z2.SessionViewModel;

import android.content.Context;

import X2.SpeechRecognizerManager;

/**
 * With RECORD_AUDIO granted, an invocation toggles the run. Otherwise it only records the request
 * and starts the permission launcher, so the toggle does not happen on that invocation.
 */
public final class RecordAudioPermissionAction implements D3.a_2 {
    public final d.h_2 launcher;
    public final Context context;
    public final SessionViewModel sessionViewModel;
    public final O3.B_2 scope;
    public final R.X_2 state;
    public final SpeechRecognizerManager speechRecognizerManager;
    public final R.X_2 permissionRequested;

    public RecordAudioPermissionAction(d.h_2 launcher, Context context, SessionViewModel sessionViewModel, O3.B_2 coroutineScope, R.X_2 mutableState, SpeechRecognizerManager speechRecognizerManager, R.X_2 mutableState2) {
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
        // Only a result of exactly 0 counts as granted. Any other value takes the request path.
        boolean granted = c3.s1_2.z(context, "android.permission.RECORD_AUDIO") == 0;
        if (granted) {
            R.X_2 mutableState = this.state;
            SpeechRecognizerManager speechRecognizerManager = this.speechRecognizerManager;
            AppScreenKt.toggleRun(this.sessionViewModel, this.scope, mutableState, speechRecognizerManager, context);
        } else {
            // Remember that the permission was asked for, then request it.
            this.permissionRequested.setValue(Boolean.TRUE);
            this.launcher.v("android.permission.RECORD_AUDIO");
        }
        return q3.y_2.a;
    }
}
