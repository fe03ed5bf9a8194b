/*
 * Resume frame for PromptRunner.runRemove: invokeSuspend stores the incoming result, sets label's
 * top bit, and calls runRemove again with this object as its continuation.
 */
package app.runtime;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ServerRemoveContinuation extends ContinuationImpl {
    public PromptRunner runner;
    public Object result;
    public int label;
    public final PromptRunner owner;

    public ServerRemoveContinuation(final PromptRunner owner, final Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return owner.runRemove(this);
    }
}
