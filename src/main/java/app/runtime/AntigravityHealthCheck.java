/*
 * Checks whether Antigravity can be located and reports the outcome twice: as a status passed to
 * the backend's statusSource and as an OpenCodeHealth wrapped in q3.l_2. A found location yields
 * Connected with that location and a healthy OpenCodeHealth. A null location or any throwable
 * inside the try instead ends in an Unavailable status carrying the failure's message.
 */
package app.runtime;

import app.agent.status.Connected;
import app.agent.status.Unavailable;
import com.dalvaro.andcode.core.api.OpenCodeHealth;

public final class AntigravityHealthCheck extends w3.j implements D3.e_2 {
    public Object L$0;
    public final AntigravityBackend service;

    public AntigravityHealthCheck(AntigravityBackend antigravityBackend, u3.d_2 continuation) {
        super(2, continuation);
        this.service = antigravityBackend;
    }

    @Override
    public final u3.d_2 create(Object obj, u3.d_2 continuation) {
        AntigravityHealthCheck antigravityHealthCheck = new AntigravityHealthCheck(this.service, continuation);
        // Keeps the first invoke argument in L$0; invokeSuspend casts it to O3.B_2.
        antigravityHealthCheck.L$0 = obj;
        return antigravityHealthCheck;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((AntigravityHealthCheck) create(obj, (u3.d_2) obj2)).invokeSuspend(q3.y_2.a);
    }

    @Override
    public final Object invokeSuspend(Object result2) {
        AntigravityBackend antigravityBackend = this.service;
        v3.a_2 coroutineSingletons = v3.a_2.COROUTINE_SUSPENDED;
        app.settings3.D1_2.K(result2);
        O3.B_2 coroutineScopeIsActive = (O3.B_2) this.L$0;
        Object objRunCatching;
        try {
            // A null location is turned into an IllegalStateException so it takes the same path as
            // any other failure.
            String strLocate = antigravityBackend.store.locate();
            if (strLocate == null) {
                throw new IllegalStateException("Antigravity is not installed or incompatible with this ABI".toString());
            }
            // This check passes Connected only after a non-null location; unlike the Codex check,
            // it sends no connection event.
            antigravityBackend.statusSource.m(null, new Connected(strLocate));
            objRunCatching = new OpenCodeHealth(true, strLocate);
        } catch (Throwable th) {
            objRunCatching = app.settings3.D1_2.t(th);
        }
        // A non-null throwable here means the try block failed; on success the status stays as
        // already passed.
        Throwable thM1769exceptionOrNullimpl = q3.l_2.a(objRunCatching);
        if (thM1769exceptionOrNullimpl != null) {
            R3.a0_2 mutableStateFlow = antigravityBackend.statusSource;
            String message = thM1769exceptionOrNullimpl.getMessage();
            // Falls back to "Antigravity unavailable" for a throwable whose message is null.
            if (message == null) {
                message = "Antigravity unavailable";
            }
            mutableStateFlow.m(null, new Unavailable(message));
        }
        // Caught throwables are not rethrown: both outcomes are returned wrapped in q3.l_2.
        return new q3.l_2(objRunCatching);
    }
}
