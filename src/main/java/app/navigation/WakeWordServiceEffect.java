package app.navigation;

import android.content.Context;
import android.content.Intent;

import U2.AgentSettings;

import app.settings3.AppScreensKt;
import app.settings3.ProviderAuthViewModel2;
import app.settings3.SettingsUiState;

import com.dalvaro.andcode.feature.wakeword.WakeWordService;

/**
 * Keeps WakeWordService in step with the wakeWordEnabled setting, the RECORD_AUDIO grant and the
 * active flag.
 */
public final class WakeWordServiceEffect extends w3.j implements D3.e_2 {
    public final boolean active;
    public final Context context;
    public final ProviderAuthViewModel2 providerAuthViewModel2;
    public final R.T0_2 agentSettings;
    public final R.T0_2 settingsUiState;

    public WakeWordServiceEffect(boolean active, Context context, ProviderAuthViewModel2 providerAuthViewModel2, R.X_2 stateHolder, R.X_2 stateHolder2, u3.d_2 continuation) {
        this.active = active;
        this.context = context;
        this.providerAuthViewModel2 = providerAuthViewModel2;
        this.agentSettings = stateHolder;
        this.settingsUiState = stateHolder2;
        super(2, continuation);
    }

    @Override
    public final u3.d_2 create(Object obj, u3.d_2 continuation) {
        // These casts cannot fail because the constructor only accepts R.X_2 for both holders.
        R.X_2 stateHolder = (R.X_2) this.agentSettings;
        R.X_2 stateHolder2 = (R.X_2) this.settingsUiState;
        return new WakeWordServiceEffect(this.active, this.context, this.providerAuthViewModel2, stateHolder, stateHolder2, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        WakeWordServiceEffect effect = (WakeWordServiceEffect) create((O3.B_2) obj, (u3.d_2) obj2);
        q3.y_2 unit = q3.y_2.a;
        effect.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        v3.a_2 coroutineSingletons = v3.a_2.COROUTINE_SUSPENDED;
        app.settings3.D1_2.K(obj);
        H.v_2 openCodeRuntime = AppScreenKt.openCodeRuntime;
        R.T0_2 stateHolder = this.agentSettings;
        boolean wakeWordEnabled = ((AgentSettings) stateHolder.getValue()).wakeWordEnabled;
        ProviderAuthViewModel2 providerAuthViewModel2 = this.providerAuthViewModel2;
        Context context = this.context;
        // The service runs only when all three hold: the setting is on, the RECORD_AUDIO result is
        // 0 and active is true. If any one fails, the service is stopped.
        if (!(wakeWordEnabled && (c3.s1_2.z(context, "android.permission.RECORD_AUDIO") == 0) && this.active)) {
            WakeWordService wakeWordService = WakeWordService.instance;
            context.stopService(new Intent(context, WakeWordService.class));
            // The feature is switched off only while the setting is still on, for example when
            // permission is missing or active is false. If the setting is already off, no call is
            // made.
            if (((AgentSettings) stateHolder.getValue()).wakeWordEnabled) {
                providerAuthViewModel2.setFeatureEnabled(false);
            }
        } else {
            WakeWordService wakeWordService = WakeWordService.instance;
            // Turn the feature off when the service could not be started.
            if (!AppScreensKt.startWakeWordService(context, ((SettingsUiState) this.settingsUiState.getValue()).wakeWordModelLanguage)) {
                providerAuthViewModel2.setFeatureEnabled(false);
            }
        }
        return q3.y_2.a;
    }
}
