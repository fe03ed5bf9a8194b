/*
 * Resume frame for McpService.rejectQuestion: invokeSuspend stores the incoming result, sets
 * label's top bit, and calls rejectQuestion again with two null arguments and this object,
 * returning its value unchanged.
 */
package app.runtime;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class QuestionRejectContinuation extends ContinuationImpl {
    public String sessionId;
    public String requestId;
    public Object result;
    public int label;

    public final McpService owner;

    public QuestionRejectContinuation(final McpService owner, final Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return owner.rejectQuestion(null, null, this);
    }
}
