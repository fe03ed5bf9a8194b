/*
 * Refreshes provider state on a ProviderAuthViewModel2 through a Kotlin-style coroutine lambda.
 * invoke copies this object through create with the given completion, then runs invokeSuspend on
 * the copy, which hands the incoming value to ResultChecks.throwOnFailure before calling
 * refreshProviderState.
 */
package app.assistant.actions;

import app.settings3.ProviderAuthViewModel2;
import app.settings3.ResultChecks;

public final class SettingsLoadCoroutine extends w3.j implements D3.e_2 {
    public final ProviderAuthViewModel2 settingsModel;

    public SettingsLoadCoroutine(ProviderAuthViewModel2 settingsModel, u3.d_2 completion) {
        super(2, completion);
        this.settingsModel = settingsModel;
    }

    @Override
    public final u3.d_2 create(Object value, u3.d_2 completion) {
        SettingsLoadCoroutine obj = new SettingsLoadCoroutine(this.settingsModel, completion);
        return (u3.d_2) obj;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // The first argument is cast but not otherwise used; only the completion reaches the new
        // instance.
        SettingsLoadCoroutine coroutine = (SettingsLoadCoroutine) create((O3.B_2) p1, (u3.d_2) p2);
        q3.y_2 unit = q3.y_2.a;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        v3.a_2 suspended = v3.a_2.COROUTINE_SUSPENDED;
        ResultChecks.throwOnFailure(value);
        settingsModel.refreshProviderState();
        return q3.y_2.a;
    }
}
