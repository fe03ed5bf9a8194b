/*
 * Holds the latest resume value and the label of a suspended McpApi.health call.
 */
package app.runtime;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class HealthContinuation2 extends ContinuationImpl {

    public final McpApi api;

    public Object result;
    public int label;

    @Override
    public final Object invokeSuspend(final Object result){
        this.result = result;
        // Sets the sign bit of label, then re-enters health with this object as its only argument.
        this.label = this.label | 0x80000000;
        return this.api.health(this);
    }


    public HealthContinuation2(final McpApi api, final Continuation completion) {
        super(completion);
        this.api = api;
    }

}
