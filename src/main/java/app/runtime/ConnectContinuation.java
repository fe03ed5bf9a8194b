/*
 * Holds the state of a suspended ClaudeCodeProvider.deleteSession call: a step counter, the latest
 * resume value and the label.
 */
package app.runtime;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ConnectContinuation extends ContinuationImpl {

    public final ClaudeCodeProvider owner;

    public int step;
    public Object result;
    public int label;

    @Override
    public final Object invokeSuspend(final Object result){
        this.result = result;
        // Sets the sign bit of label, then re-enters deleteSession with a null argument and this
        // object.
        this.label = this.label | 0x80000000;
        return this.owner.deleteSession(null, this);
    }


    public ConnectContinuation(final ClaudeCodeProvider owner, final Continuation completion) {
        super(completion);
        this.owner = owner;
    }

}
