package app.session4;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Holds the suspended state of SessionTracker.handleEvent, including the flow and intermediate
 * values kept across suspension.
 */
public final class SyncContinuation extends ContinuationImpl {
    public Object first;
    public D3.f_2 flow;
    public int label;
    public Object result;
    public Object second;
    public final SessionTracker service;
    public Object third;

    public SyncContinuation(SessionTracker sessionTracker, Continuation continuation) {
        super(continuation);
        this.service = sessionTracker;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit marks a resumption; the null arguments are placeholders restored from these
        // fields.
        this.label |= Integer.MIN_VALUE;
        return this.service.handleEvent(null, null, this);
    }
}
