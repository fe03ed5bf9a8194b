/*
 * Resumes the static SessionSynchronizer.synchronize for owner. invokeSuspend saves the value,
 * marks the sign bit of label, and calls synchronize with owner, two nulls and this frame.
 */
package app.session4;

import com.dalvaro.andcode.core.api.OpenCodeSession;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SessionLoadContinuation extends ContinuationImpl {
    public int label;
    public final SessionSynchronizer owner;
    public OpenCodeSession session;
    /**
     * session, step and timestamp are not written here, so they keep their defaults of null, null
     * and 0.
     */
    public SessionSynchronizer step;
    public Object result;
    public long timestamp;

    public SessionLoadContinuation(SessionSynchronizer sessionSynchronizer, Continuation completion) {
        super(completion);
        this.owner = sessionSynchronizer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return SessionSynchronizer.synchronize(this.owner, null, null, this);
    }
}
