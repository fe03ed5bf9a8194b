package app.settings3;

import D3.c_2;
import q3.y_2;
import u3.d_2;
import v3.a_2;

public final class RunSuspendLambda extends w3.j implements c_2 {
    public final SettingsBridge owner;

    public RunSuspendLambda(SettingsBridge owner, d_2 resume) {
        super(1, resume);
        this.owner = owner;
    }

    @Override
    public d_2 create(d_2 resume) {
        return new RunSuspendLambda(this.owner, resume);
    }

    /**
     * Builds a fresh instance through create and runs its body immediately, returning y_2.a.
     */
    @Override
    public Object invoke(Object continuation) {
        RunSuspendLambda cont = (RunSuspendLambda) this.create((d_2) continuation);
        y_2 unit = y_2.a;
        cont.invokeSuspend(unit);
        return unit;
    }

    @Override
    public Object invokeSuspend(Object input) {
        a_2 state = a_2.COROUTINE_SUSPENDED;
        AppScreens.throwOnFailure(input);
        SettingsBridge bridge = this.owner;
        // Failures inside processPendingRequests go to reportError and are not rethrown; only
        // throwOnFailure on the input can still throw.
        try {
            bridge.processPendingRequests();
        } catch (Throwable t) {
            AppScreens.reportError(t);
        }
        return y_2.a;
    }
}
