/*
 * Resume state for McpApi.lookupProvider, with one String slot beside result and label.
 */
package app.runtime;

public final class ProviderLookupContinuation extends w3.c_2 {
    public String L$0;
    public Object result;
    public int label;
    public final McpApi service;

    public ProviderLookupContinuation(McpApi mcpApi, u3.d_2 continuation) {
        super(continuation);
        this.service = mcpApi;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit is OR-ed into label before lookupProvider is re-entered with null and this
        // object.
        this.label |= Integer.MIN_VALUE;
        return this.service.lookupProvider(null, this);
    }
}
