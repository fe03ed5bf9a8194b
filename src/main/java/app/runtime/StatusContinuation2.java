/*
 * Holds the latest resume value and the label of a suspended McpApi.status call.
 */
package app.runtime;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StatusContinuation2 extends ContinuationImpl {

    public final McpApi api;
    public Object value;
    public int label;

    @Override
    public final Object invokeSuspend(final Object result){
        this.value = result;
        // Sets the sign bit of label, then re-enters status with this object as its only argument.
        this.label = this.label | 0x80000000;
        return this.api.status(this);
    }


    public StatusContinuation2(final McpApi api, final Continuation completion) {
        super(completion);
        this.api = api;
    }

}
