/*
 * Suspended state of McpApi.vcsDiff, saving a count, a from ref and a session id; on resume it
 * calls vcsDiff with three nulls and itself.
 */
package app.runtime;

public final class VcsDiffContinuation extends w3.c_2 {
    public Integer count;
    public String fromRef;
    public int label;
    public Object result;
    public String sessionId;
    public final McpApi owner;

    public VcsDiffContinuation(McpApi api, u3.d_2 continuation) {
        super(continuation);
        this.owner = api;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.vcsDiff(null, null, null, this);
    }
}
