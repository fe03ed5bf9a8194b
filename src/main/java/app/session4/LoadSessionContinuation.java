/*
 * Resumes the static SessionTracker.refreshSession for service, passing service as the first
 * argument, null for the next two and this frame last.
 */
package app.session4;

import app.agent.status.SessionClient;
import com.dalvaro.andcode.core.api.OpenCodeSession;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LoadSessionContinuation extends ContinuationImpl {
    public String key;
    public int label;
    public SessionTracker serviceRef;
    public final SessionTracker service;
    public OpenCodeSession session;
    public SessionClient payload;
    public Object result;
    /**
     * key, serviceRef, session, payload, first and second are never written in this class; only
     * result and label change on resumption.
     */
    public Object first;
    public Object second;

    public LoadSessionContinuation(SessionTracker sessionTracker, Continuation continuation) {
        super(continuation);
        this.service = sessionTracker;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return SessionTracker.refreshSession(this.service, null, null, this);
    }
}
