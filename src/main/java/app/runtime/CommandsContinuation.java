/*
 * Resume state for McpApi.commands, holding only the resume value and the step label.
 */
package app.runtime;

public final class CommandsContinuation extends w3.c_2 {
    public Object result;
    public int label;
    public final McpApi owner;

    public CommandsContinuation(McpApi mcpApi, u3.d_2 continuation) {
        super(continuation);
        this.owner = mcpApi;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit goes into label before commands is called again with this object.
        this.label |= Integer.MIN_VALUE;
        return this.owner.commands(this);
    }
}
