/*
 * Suspension state for SessionViewModel.loadMessages. When resumed, it keeps the result, sets the
 * sign bit of label, and calls loadMessages again with null for the two leading arguments and
 * itself as the continuation.
 */
package app.chat;

import coroutine.Continuation;
import coroutines.ContinuationImpl;

public final class LoadContinuation extends ContinuationImpl {
    public SessionViewModel savedViewModel;
    public Object result;
    public int label;
    public final SessionViewModel owner;

    public LoadContinuation(SessionViewModel owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit marks the call as a resumption
        label |= 0x80000000;
        return SessionViewModel.loadMessages(owner, null, null, this);
    }
}
