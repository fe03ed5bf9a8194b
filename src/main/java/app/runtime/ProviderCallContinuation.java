/*
 * Resume state for McpApi.callProvider, with a String, a List and another String slot beside
 * result and label.
 */
package app.runtime;

import java.util.List;

public final class ProviderCallContinuation extends w3.c_2 {
    public String L$0;
    public List L$1;
    public String L$2;
    public Object result;
    public int label;
    public final McpApi service;

    public ProviderCallContinuation(McpApi mcpApi, u3.d_2 continuation) {
        super(continuation);
        this.service = mcpApi;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // label gets its sign bit, then callProvider is called with three nulls and this object.
        this.label |= Integer.MIN_VALUE;
        return this.service.callProvider(null, null, null, this);
    }
}
