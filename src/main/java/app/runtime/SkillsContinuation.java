/*
 * Suspended state of McpApi.skills, which takes no other input; on resume it calls skills with
 * only itself and returns the outcome unwrapped.
 */
package app.runtime;

public final class SkillsContinuation extends w3.c_2 {
    public int label;
    public Object result;
    public final McpApi owner;

    public SkillsContinuation(McpApi mcpApi, u3.d_2 continuation) {
        super(continuation);
        this.owner = mcpApi;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.skills(this);
    }
}
