/*
 * Resume frame for LocalRuntimeManager.stop: invokeSuspend records the incoming result, sets the
 * top bit of label, and calls stop again with this object as its continuation.
 */
package app.runtime;

import app.runtime.work.UpdateState;
import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ConfigDeleteContinuation extends ContinuationImpl {
    public LocalRuntimeManager manager;
    public UpdateState state;
    public LocalRuntimeManager receiver;
    public Object result;
    public int label;
    public final LocalRuntimeManager owner;

    public ConfigDeleteContinuation(final LocalRuntimeManager owner, final Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        final Object stopped = owner.stop(this);
        // The suspended marker is passed up unchanged; any other value is boxed into a
        // kotlin.Result for the caller.
        if (stopped == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return stopped;
        }
        return new Result(stopped);
    }
}
