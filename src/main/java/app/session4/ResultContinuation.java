/*
 * Resumes a suspended SessionTracker.resolveParentId call: the delivered value is saved in result,
 * label gets its sign bit set, and resolveParentId runs again with two nulls and this frame.
 */
package app.session4;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResultContinuation extends ContinuationImpl {
    public int label;
    public final SessionTracker service;
    public Object result;

    public ResultContinuation(SessionTracker sessionTracker, Continuation completion) {
        super(completion);
        this.service = sessionTracker;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.service.resolveParentId(null, null, this);
    }
}
