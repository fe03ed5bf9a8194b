/*
 * Holds the state of a suspended McpClientSession.setup call: a client session, the latest resume
 * value and the label.
 */
package app.runtime;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SetupContinuation extends ContinuationImpl {

    public final McpClientSession codex;

    public Object result;
    public McpClientSession clientSession;

    public int label;

    @Override
    public final Object invokeSuspend(final Object result){
        this.result = result;
        // Sets the sign bit of label, then re-enters setup with three null arguments and this
        // object.
        this.label = this.label | 0x80000000;
        return this.codex.setup(null, null, null, this);
    }


    public SetupContinuation(final McpClientSession codex, final Continuation completion) {
        super(completion);
        this.codex = codex;
    }
}
