/*
 * Resume state for McpApi.addMcpServer, with one d4.x_2 slot, L$0, beside result and label.
 */
package app.runtime;

public final class AddMcpServerContinuation extends w3.c_2 {
    public d4.x_2 L$0;
    public Object result;
    public int label;
    public final McpApi service;

    public AddMcpServerContinuation(McpApi mcpApi, u3.d_2 continuation) {
        super(continuation);
        this.service = mcpApi;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit is OR-ed into label before addMcpServer is called again with null and this
        // object.
        this.label |= Integer.MIN_VALUE;
        return this.service.addMcpServer(null, this);
    }
}
