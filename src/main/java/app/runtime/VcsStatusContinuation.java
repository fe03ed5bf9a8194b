/*
 * Resumption object for McpService.vcsStatus: invokeSuspend stores the resumed value, sets the
 * sign bit of state, and calls vcsStatus with null and itself.
 */
package app.runtime;

public final class VcsStatusContinuation extends w3.c_2 {
    public String sessionId;
    public Object result;

    public int state;
    public final McpService owner;

    public VcsStatusContinuation(McpService mcpService, u3.d_2 continuation) {
        super(continuation);
        this.owner = mcpService;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        return this.owner.vcsStatus(null, this);
    }
}
