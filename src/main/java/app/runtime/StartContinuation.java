/*
 * Holds the state of a suspended McpClientSession.start call: a client session, an MCP server
 * name, the latest resume value and the label.
 */
package app.runtime;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StartContinuation extends ContinuationImpl {

    public final McpClientSession api;
    public McpClientSession clientSession;
    public String mcpServerName;
    public Object value;

    public int label;

    @Override
    public final Object invokeSuspend(final Object result){
        this.value = result;
        // Sets the sign bit of label, then re-enters start with a null argument and this object.
        this.label = this.label | 0x80000000;
        return this.api.start(null, this);
    }


    public StartContinuation(final McpClientSession api, final Continuation completion) {
        super(completion);
        this.api = api;
    }

}
