/*
 * Resume frame for McpService.mcpServers: invokeSuspend stores the incoming result, sets label's
 * top bit, and calls mcpServers again with this object as its continuation.
 */
package app.runtime;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class McpServersContinuation extends ContinuationImpl {
    public Object result;
    public int label;

    public final McpService owner;

    public McpServersContinuation(final McpService owner, final Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return owner.mcpServers(this);
    }
}
