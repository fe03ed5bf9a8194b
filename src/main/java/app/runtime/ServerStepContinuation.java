/*
 * Resume frame for PromptRunner.runStep: invokeSuspend stores the incoming result, sets label's
 * top bit, and calls runStep again with this object as its continuation.
 */
package app.runtime;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ServerStepContinuation extends ContinuationImpl {

    public Object result;
    public int label;
    public final PromptRunner owner;

    public ServerStepContinuation(final PromptRunner owner, final Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return owner.runStep(this);
    }
}
