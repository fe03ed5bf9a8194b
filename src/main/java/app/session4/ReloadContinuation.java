/*
 * Resumes a suspended SessionTracker.propagateUnread call held in service. Each resumption stores
 * the value in result, sets the sign bit of label, and re-enters propagateUnread with null for
 * both ordinary arguments.
 */
package app.session4;

import app.agent.status.SessionClient;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ReloadContinuation extends ContinuationImpl {
    public int label;
    /**
     * payload and serviceRef are not set in this class.
     */
    public SessionClient payload;
    public final SessionTracker service;
    public SessionTracker serviceRef;
    public Object result;

    public ReloadContinuation(SessionTracker sessionTracker, Continuation completion) {
        super(completion);
        this.service = sessionTracker;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.service.propagateUnread(null, null, this);
    }
}
