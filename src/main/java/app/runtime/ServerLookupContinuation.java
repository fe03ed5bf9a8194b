/*
 * Resume frame for PromptRunner.runLookup: invokeSuspend stores the incoming result, sets label's
 * top bit, and calls runLookup again with a null argument and this object, returning its value
 * unchanged.
 */
package app.runtime;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ServerLookupContinuation extends ContinuationImpl {

    public Object result;
    public String name;
    public PromptRunner runner;
    public int label;
    public final PromptRunner owner;

    public ServerLookupContinuation(final PromptRunner owner, final Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return owner.runLookup(null, this);
    }
}
