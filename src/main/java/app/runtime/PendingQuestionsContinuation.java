/*
 * Resume frame for McpService.pendingQuestions: invokeSuspend stores the incoming result, sets
 * label's top bit, and calls pendingQuestions again with a null argument and this object.
 */
package app.runtime;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class PendingQuestionsContinuation extends ContinuationImpl {

    public Object result;
    public String name;
    public int label;
    public final McpService owner;

    public PendingQuestionsContinuation(final McpService owner, final Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return owner.pendingQuestions(null, this);
    }
}
