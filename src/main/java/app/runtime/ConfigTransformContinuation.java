/*
 * Resume frame for LocalRuntimeManager.start: invokeSuspend records the incoming result, sets the
 * top bit of label, and calls start again with this object as its continuation.
 */
package app.runtime;

import app.runtime.work.UpdateState;
import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ConfigTransformContinuation extends ContinuationImpl {
    public LocalRuntimeManager manager;
    public UpdateState state;
    public Object result;
    public int label;

    public final LocalRuntimeManager owner;

    public ConfigTransformContinuation(final LocalRuntimeManager owner, final Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        final Object started = owner.start(this);
        // A suspended marker goes straight back to the caller; any finished value is boxed into a
        // kotlin.Result instead.
        if (started == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return started;
        }
        return new Result(started);
    }
}
