/*
 * Resume frame for McpService.mcpAuthCallback: invokeSuspend stores the incoming result, sets
 * label's top bit, and calls mcpAuthCallback again with two null arguments and this object.
 */
package app.runtime;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class McpCallbackContinuation extends ContinuationImpl {
    public Object result;
    public String name;
    public String code;
    public int label;
    public final McpService owner;

    public McpCallbackContinuation(final McpService owner, final Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return owner.mcpAuthCallback(null, null, this);
    }
}
