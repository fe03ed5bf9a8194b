/*
 * Resume frame for PromptRunner.runValue: invokeSuspend stores the incoming result, sets label's
 * top bit, and calls runValue again with a null argument and this object.
 */
package app.runtime;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ServerValueContinuation extends ContinuationImpl {

    public Object result;
    public Object savedValue;
    public int label;

    public final PromptRunner owner;

    public ServerValueContinuation(final PromptRunner owner, final Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return owner.runValue(null, this);
    }
}
