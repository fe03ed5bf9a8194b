/*
 * Suspended state of Syncer.syncStep, saving a request and a state; on resume it calls syncStep
 * with only itself and returns the outcome unwrapped.
 */
package app.runtime;

public final class SyncStepContinuation extends w3.c_2 {
    public X3.c_2 request;
    public int label;
    public Object result;
    public Object state;
    public final Syncer owner;

    public SyncStepContinuation(Syncer syncer, u3.d_2 continuation) {
        super(continuation);
        this.owner = syncer;
    }

    @Override
    public final Object invokeSuspend(Object syncStepContinuation) {
        this.result = syncStepContinuation;
        // Adding the sign bit keeps the low bits, so label 2 becomes -2147483646.
        this.label = this.label | Integer.MIN_VALUE;
        return this.owner.syncStep(this);
    }
}
