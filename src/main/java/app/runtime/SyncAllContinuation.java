/*
 * Suspended state of PromptRunner.syncAll, saving a runner and a request; on resume it calls
 * syncAll with only itself and returns the outcome unwrapped.
 */
package app.runtime;

public final class SyncAllContinuation extends w3.c_2 {
    public PromptRunner runner;
    public Object result;
    public int label;
    public X3.c_2 request;
    public final PromptRunner owner2;

    public SyncAllContinuation(PromptRunner deleteItem, u3.d_2 continuation) {
        super(continuation);
        this.owner2 = deleteItem;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner2.syncAll(this);
    }
}
