package app.runtime;

import java.util.Map;

/**
 * Resume point for authorizeProvider. The sign bit set in label marks the call as a resumption.
 */
public final class AuthorizeProviderContinuation extends w3.c_2 {
    public String L$0;
    public Map L$1;
    public int I$0;
    public Object result;
    public int label;
    public final McpApi service;

    public AuthorizeProviderContinuation(McpApi mcpApi, u3.d_2 continuation) {
        super(continuation);
        this.service = mcpApi;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.service.authorizeProvider(null, 0, null, this);
    }
}
