/*
 * Continuation that stores a suspended call's label, callback state, owner and resumed result, and
 * on resume hands itself back to the SuspendMachine it was created for.
 */
package app.coroutine;

import coroutine.Continuation;
import coroutines.BaseContinuation;
import state.CallbackState;

public final class SuspendStateMachine extends BaseContinuation {

    public int label;

    public CallbackState callbackState;

    public Object result;

    public SuspendMachine owner;

    public final SuspendMachine machine;

    public SuspendStateMachine(SuspendMachine slideEditFragment, Continuation continuation) {
        super(continuation);
        this.machine = slideEditFragment;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // ORs in the sign bit and keeps the lower bits of label, then re-enters the machine with
        // this object.
        this.label |= Integer.MIN_VALUE;
        return this.machine.resume(this);
    }
}
