/*
 * Holds the state of a suspended McpApi.probe call: server name, command, args string, the latest
 * resume value and the label.
 */
package app.runtime;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ProbeContinuation2 extends ContinuationImpl {

    public final McpApi api;

    public Object result;
    public String serverName;
    public String command;
    public String args;

    public int label;

    @Override
    public final Object invokeSuspend(final Object result){
        this.result = result;
        // Sets the sign bit of label, then re-enters probe with three null arguments and this
        // object.
        this.label = this.label | 0x80000000;
        return this.api.probe(null, null, null, this);
    }


    public ProbeContinuation2(final McpApi api, final Continuation completion) {
        super(completion);
        this.api = api;
    }

}
