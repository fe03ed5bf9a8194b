/*
 * Resume frame for McpService.mcpAuth: invokeSuspend stores the incoming result, sets label's top
 * bit, and calls mcpAuth again with a null argument and this object.
 */
package app.runtime;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class McpAuthContinuation extends ContinuationImpl {
    public Object result;
    public String name;
    public int label;
    public final McpService owner;

    public McpAuthContinuation(final McpService owner, final Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return owner.mcpAuth(null, this);
    }
}
