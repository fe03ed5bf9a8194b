/*
 * Suspended state of McpApi.summarizeSession, saving a session id and the from and to refs; on
 * resume it calls summarizeSession with three nulls and itself.
 */
package app.runtime;

public final class SessionSummaryContinuation extends w3.c_2 {
    public String sessionId;
    public String fromRef;
    public String toRef;
    public int label;
    public Object result;
    public final McpApi owner;

    public SessionSummaryContinuation(McpApi api, u3.d_2 continuation) {
        super(continuation);
        this.owner = api;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.summarizeSession(null, null, null, this);
    }
}
