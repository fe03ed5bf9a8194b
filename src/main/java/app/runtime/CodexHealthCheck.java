/*
 * Looks up the Codex engine and records the outcome on CodexProvider's statusFlow, returning an
 * OpenCodeHealth or the caught failure wrapped in q3.l_2. On success it passes Connected with the
 * located path and, only when the previous status was not Connected, sends ServerConnected to the
 * engine's events. On a null location or any throwable it instead passes Unavailable with the
 * failure's message.
 */
package app.runtime;

import com.dalvaro.andcode.core.api.OpenCodeEvent;
import com.dalvaro.andcode.core.api.OpenCodeHealth;

import app.agent.status.Connected;
import app.agent.status.Unavailable;

public final class CodexHealthCheck extends w3.j implements D3.e_2 {
    public Object L$0;
    public final CodexProvider service;

    public CodexHealthCheck(CodexProvider codexProvider, u3.d_2 continuation) {
        super(2, continuation);
        this.service = codexProvider;
    }

    @Override
    public final u3.d_2 create(Object obj, u3.d_2 continuation) {
        CodexHealthCheck codexHealthCheck = new CodexHealthCheck(this.service, continuation);
        codexHealthCheck.L$0 = obj;
        // Keeps the first invoke argument in L$0 for the cast in invokeSuspend.
        return codexHealthCheck;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((CodexHealthCheck) create(obj, (u3.d_2) obj2)).invokeSuspend(q3.y_2.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CodexProvider codexProvider = this.service;
        v3.a_2 coroutineSingletons = v3.a_2.COROUTINE_SUSPENDED;
        app.settings3.D1_2.K(result);
        O3.B_2 coroutineScopeIsActive = (O3.B_2) this.L$0;
        Object objRunCatching;
        try {
            String strLocate = codexProvider.engine.locate();
            if (strLocate == null) {
                // A null path is turned into an IllegalStateException so it shares the failure
                // handling below.
                throw new IllegalStateException("Codex is not installed or incompatible with this ABI".toString());
            }
            R3.a0_2 statusFlow = codexProvider.statusFlow;
            // The old status must be read before Connected is passed; a second check while already
            // Connected updates the path but sends no second ServerConnected, while a check after
            // Unavailable sends one.
            boolean zIsConnected = statusFlow.getValue() instanceof Connected;
            statusFlow.m(null, new Connected(strLocate));
            // Announce the connection only on a change of state
            if (!zIsConnected) {
                codexProvider.engine.events.f(OpenCodeEvent.ServerConnected.INSTANCE);
            }
            // Health is true and carries the located path.
            objRunCatching = new OpenCodeHealth(true, strLocate);
        } catch (Throwable th) {
            objRunCatching = app.settings3.D1_2.t(th);
        }
        Throwable thM1769exceptionOrNullimpl = q3.l_2.a(objRunCatching);
        // A throwable from either the lookup or the event send lands here, so even after Connected
        // was passed, a failing send ends with Unavailable passed last.
        if (thM1769exceptionOrNullimpl != null) {
            R3.a0_2 mutableStateFlow = codexProvider.statusFlow;
            String message = thM1769exceptionOrNullimpl.getMessage();
            // A throwable with a null message falls back to "Codex unavailable".
            if (message == null) {
                message = "Codex unavailable";
            }
            mutableStateFlow.m(null, new Unavailable(message));
        }
        return new q3.l_2(objRunCatching);
    }
}
