/*
 * Carries fields for a suspended findSessionById lookup, namely a session id, the last result and
 * a state label, and re-enters that lookup when resumed.
 */
package app.agent.status;

import app.settings3.UiComponents;
import coroutine.Continuation;
import coroutines.ContinuationImpl;

/**
 * Coroutine continuation for the suspending {@link UiComponents#findSessionById} lookup.
 */
public final class FindSessionContinuation extends ContinuationImpl {
    public String sessionId;
    public Object result;
    public int label;

    public FindSessionContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public Object invokeSuspend(Object result) {
        this.result = result;
        // ORing in the sign bit leaves the low bits of label intact; the call passes null
        // arguments, so the lookup's state must come from these fields.
        this.label |= Integer.MIN_VALUE;
        return UiComponents.findSessionById(null, null, this);
    }
}
