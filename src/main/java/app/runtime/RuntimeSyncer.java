/*
 * Coroutine body that takes a q3.i_2 pair whose h and i fields hold a RuntimeStatus and a Boolean,
 * and applies both to the local runtime service through applyStatus. create stores the pair in
 * data for invokeSuspend to read. invoke runs the new instance but always returns Unit itself.
 */
package app.runtime;

import com.dalvaro.andcode.runtime.local.LocalRuntimeService;
import status.RuntimeStatus;

public final class RuntimeSyncer extends w3.j implements D3.e_2 {

    public Object data;
    public final LocalRuntimeService runtime;

    public RuntimeSyncer(LocalRuntimeService localRuntimeService, u3.d_2 continuation) {
        super(2, continuation);
        this.runtime = localRuntimeService;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        RuntimeSyncer runtimeSyncer = (RuntimeSyncer) create((q3.i_2) obj, (u3.d_2) obj2);
        q3.y_2 unitValue = q3.y_2.a;
        // The body's return value is discarded; the caller always receives Unit.
        runtimeSyncer.invokeSuspend(unitValue);
        return unitValue;
    }

    @Override
    public final u3.d_2 create(Object obj, u3.d_2 continuation) {
        RuntimeSyncer runtimeSyncer = new RuntimeSyncer(this.runtime, continuation);
        // The pair arrives as the receiver of create, not as the value passed to invokeSuspend.
        runtimeSyncer.data = obj;
        return runtimeSyncer;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        v3.a_2 suspended = v3.a_2.COROUTINE_SUSPENDED;
        app.settings3.D1_2.K(obj);
        q3.i_2 pair = (q3.i_2) this.data;
        RuntimeStatus runtimeStatus = (RuntimeStatus) pair.h;
        // Auto-unboxing means a null second value throws NullPointerException before applyStatus
        // is reached.
        boolean booleanValue = (Boolean) pair.i;
        int stable = LocalRuntimeService.stable;
        this.runtime.applyStatus(runtimeStatus, booleanValue);
        return q3.y_2.a;
    }
}
