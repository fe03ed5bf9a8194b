/*
 * Resume frame for McpService.authCallback: invokeSuspend stores the incoming result, sets label's
 * top bit, and calls authCallback again with two null arguments and this object, returning its
 * value unchanged.
 */
package app.runtime;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class McpAuthCallbackContinuation extends ContinuationImpl {

    public Object result;
    public String name;
    public String code;
    public int label;

    public final McpService owner;

    public McpAuthCallbackContinuation(final McpService owner, final Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return owner.authCallback(null, null, this);
    }
}
