/*
 * Keeps the suspended state of McpApi.setProviderApiKey, with headers, key and provider saved
 * across suspension, and calls that method again on resume.
 */
package app.runtime;

import java.util.Map;

public final class ApiKeyContinuation extends w3.c_2 {
    public Map headers;
    public String key;
    public String provider;
    public int label;
    public Object result;
    public final McpApi owner;

    public ApiKeyContinuation(McpApi mcpApi, u3.d_2 continuation) {
        super(continuation);
        this.owner = mcpApi;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Only the sign bit is added and the low bits are kept, so label 1 becomes -2147483647.
        this.label |= Integer.MIN_VALUE;
        return this.owner.setProviderApiKey(null, null, null, this);
    }
}
