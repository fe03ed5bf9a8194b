/*
 * Resumes a suspended SessionTracker.fetchParentId call through owner, keeping label, result and
 * the key and service slots between steps.
 */
package app.session4;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class KeyContinuation extends ContinuationImpl {
    public String key;
    public final SessionTracker owner;
    public int label;
    public SessionTracker service;
    public Object result;

    public KeyContinuation(SessionTracker sessionTracker, Continuation continuation) {
        super(continuation);
        this.owner = sessionTracker;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        Object fetched = this.owner.fetchParentId(null, null, this);
        // The suspension marker must pass through unchanged so that the caller also suspends; any
        // finished value is wrapped in q3.l_2 instead of being returned as is.
        if (fetched == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return fetched;
        }
        return new q3.l_2(fetched);
    }
}
