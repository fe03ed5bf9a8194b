/*
 * Holds the state of a suspended ProviderService.shutdown call: a lock object, a snapshot, the
 * latest resume value and the label.
 */
package app.runtime;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ShutdownContinuation extends ContinuationImpl {

    public final ProviderService specialAgentRegistry;
    public Object lock;

    public Object snapshot;
    public Object result;
    public int label;

    @Override
    public final Object invokeSuspend(final Object result){
        this.result = result;
        // Sets the sign bit of label, then re-enters shutdown with this object as its only
        // argument.
        this.label = this.label | 0x80000000;
        return this.specialAgentRegistry.shutdown(this);
    }


    public ShutdownContinuation(final ProviderService specialAgentRegistry, final Continuation completion) {
        super(completion);
        this.specialAgentRegistry = specialAgentRegistry;
    }

}
