/*
 * Holds the latest resume value and the label of a suspended McpClientSession.run call.
 */
package app.runtime;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ExecContinuation extends ContinuationImpl {

    public final McpClientSession codex;


    public Object result;
    public int label;

    @Override
    public final Object invokeSuspend(final Object result){
        this.result = result;
        // Sets the sign bit of label, then re-enters run with a null argument and this object.
        this.label = this.label | 0x80000000;
        return this.codex.run(null, this);
    }


    public ExecContinuation(final McpClientSession codex, final Continuation completion) {
        super(completion);
        this.codex = codex;
    }

}
