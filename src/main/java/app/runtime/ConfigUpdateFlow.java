/*
 * Suspended state of McpApi.updateConfig, saving a config value; on resume it records the resumed
 * value and calls updateConfig with a null argument and itself.
 */
package app.runtime;

public final class ConfigUpdateFlow extends w3.c_2 {
    public d4.x_2 config;
    public int label;
    public Object result;
    public final McpApi owner;

    public ConfigUpdateFlow(McpApi mcpApi, u3.d_2 continuation) {
        super(continuation);
        this.owner = mcpApi;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.updateConfig(null, this);
    }
}
