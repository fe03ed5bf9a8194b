/*
 * Coroutine body that brings the wake-word service in line with the current settings. It starts
 * the service only when wakeWordEnabled is true in the agent settings, RECORD_AUDIO is granted and
 * active is true; otherwise it stops the service and, if the setting was on, turns the feature off
 * through providerAuthViewModel2. Starting goes through AppScreensKt.startWakeWordService with the
 * model language from the settings UI state, and a failed start also turns the feature off. create
 * copies the fields into a new instance and invoke runs it once.
 */
package app.navigation;

import android.content.Context;
import android.content.Intent;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import androidx.core.content.ContextCompat;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import app.settings2.AgentSettings;

import app.settings3.AppScreensKt;
import app.settings3.ProviderAuthViewModel2;
import app.settings3.SettingsUiState;

import com.dalvaro.andcode.feature.wakeword.WakeWordService;

public final class WakeWordServiceEffect extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final boolean active;
    public final Context context;
    public final ProviderAuthViewModel2 providerAuthViewModel2;
    public final State agentSettings;
    public final State settingsUiState;

    /**
     * active comes first in the parameters but is assigned last; the two MutableState arguments
     * are stored under the State-typed fields.
     */
    public WakeWordServiceEffect(boolean active, Context context, ProviderAuthViewModel2 providerAuthViewModel2, MutableState stateHolder, MutableState stateHolder2, Continuation continuation) {
        super(2, continuation);
        this.context = context;
        this.providerAuthViewModel2 = providerAuthViewModel2;
        this.agentSettings = stateHolder;
        this.settingsUiState = stateHolder2;
        this.active = active;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Cast back because the constructor takes MutableState; a plain State in these fields
        // would fail here.
        MutableState stateHolder = (MutableState) this.agentSettings;
        MutableState stateHolder2 = (MutableState) this.settingsUiState;
        return new WakeWordServiceEffect(this.active, this.context, this.providerAuthViewModel2, stateHolder, stateHolder2, continuation);
    }

    @Override
    public final Object invoke(CoroutineScope obj, Continuation<? super Unit> obj2) {
        WakeWordServiceEffect effect = (WakeWordServiceEffect) create(obj, obj2);
        Unit unit = Unit.INSTANCE;
        effect.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        State stateHolder = this.agentSettings;
        boolean wakeWordEnabled = ((AgentSettings) stateHolder.getValue()).wakeWordEnabled;
        ProviderAuthViewModel2 providerAuthViewModel2 = this.providerAuthViewModel2;
        Context context = this.context;
        // All three must hold to start. Example: setting on, permission granted, active false
        // gives the stop path, and because the setting is on it is then switched off.
        if (!(wakeWordEnabled && (ContextCompat.checkSelfPermission(context, "android.permission.RECORD_AUDIO") == 0) && this.active)) {
            WakeWordService wakeWordService = WakeWordService.instance;
            // stopService is called whenever any condition fails, whether or not the service is
            // running.
            context.stopService(new Intent(context, WakeWordService.class));
            // The setting is read again from the state; a setting that is already off is left as
            // is.
            if (((AgentSettings) stateHolder.getValue()).wakeWordEnabled) {
                providerAuthViewModel2.setFeatureEnabled(false);
            }
        } else {
            WakeWordService wakeWordService = WakeWordService.instance;
            // Turn the feature off when the service could not be started.
            if (!AppScreensKt.startWakeWordService(context, ((SettingsUiState) this.settingsUiState.getValue()).getWakeWordModelLanguage())) {
                providerAuthViewModel2.setFeatureEnabled(false);
            }
        }
        return Unit.INSTANCE;
    }
}
