/*
 * Resume frame for PromptRunner.runCount: invokeSuspend records the incoming result, sets label's
 * top bit, and calls runCount again with a null argument and this object.
 */
package app.runtime;

import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ServerCountContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final PromptRunner owner;

    public ServerCountContinuation(final PromptRunner owner, final Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        final Object count = owner.runCount(null, this);
        // A suspended marker is passed up unchanged; any finished count is boxed into a
        // kotlin.Result.
        if (count == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return count;
        }
        return new Result(count);
    }
}
