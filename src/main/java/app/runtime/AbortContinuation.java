/*
 * Resumption object for McpService.abortSession: invokeSuspend stores the resumed value in result,
 * sets the sign bit of state, and calls abortSession again with itself.
 */
package app.runtime;

public final class AbortContinuation extends w3.c_2 {
    public String sessionId;
    public Object result;

    public int state;
    public final McpService owner;

    public AbortContinuation(McpService mcpService, u3.d_2 continuation) {
        super(continuation);
        this.owner = mcpService;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        return this.owner.abortSession(null, this);
    }
}
