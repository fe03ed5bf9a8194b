/*
 * Suspended state of McpApi.session, saving a session id; on resume it calls session with a null
 * id and itself.
 */
package app.runtime;

public final class SessionContinuation extends w3.c_2 {
    public String sessionId;
    public int label;
    public Object result;
    public final McpApi owner;

    public SessionContinuation(McpApi api, u3.d_2 continuation) {
        super(continuation);
        this.owner = api;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.session(null, this);
    }
}
