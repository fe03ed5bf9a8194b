/*
 * Suspended state of McpApi.vcsInfo, saving a path; on resume it calls vcsInfo with a null path
 * and itself.
 */
package app.runtime;

public final class VcsInfoContinuation extends w3.c_2 {
    public String path;
    public int label;
    public Object result;
    public final McpApi owner;

    public VcsInfoContinuation(McpApi api, u3.d_2 continuation) {
        super(continuation);
        this.owner = api;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.vcsInfo(null, this);
    }
}
