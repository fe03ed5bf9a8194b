/*
 * Suspension state for SessionViewModel.abortSessionIfRunning. When resumed, it stores the result,
 * sets the sign bit of label, and calls that method again with itself as the continuation and null
 * for the two leading arguments.
 */
package app.chat;

import coroutine.Continuation;
import coroutines.ContinuationImpl;

public final class FetchContinuation extends ContinuationImpl {
    public SessionViewModel savedViewModel;
    public String savedText;
    public Object result;
    public int label;
    public final SessionViewModel owner;

    public FetchContinuation(SessionViewModel owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit marks the call as a resumption
        label |= 0x80000000;
        return SessionViewModel.abortSessionIfRunning(owner, null, null, this);
    }
}
