/*
 * Resume state for McpApi.config: result and label, nothing else.
 */
package app.runtime;

public final class ConfigContinuation2 extends w3.c_2 {
    public Object result;
    public int label;
    public final McpApi owner;

    public ConfigContinuation2(McpApi mcpApi, u3.d_2 continuation) {
        super(continuation);
        this.owner = mcpApi;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Flags label with the sign bit and re-enters config with this object.
        this.label |= Integer.MIN_VALUE;
        return this.owner.config(this);
    }
}
