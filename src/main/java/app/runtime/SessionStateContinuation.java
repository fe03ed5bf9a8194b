/*
 * Suspended state of PromptRunner.loadSessionState, saving a runner and a key; on resume it calls
 * loadSessionState with a null argument and itself.
 */
package app.runtime;

public final class SessionStateContinuation extends w3.c_2 {
    public PromptRunner runner;
    public String key;
    public int label;
    public Object result;
    public final PromptRunner owner2;

    public SessionStateContinuation(PromptRunner deleteItem, u3.d_2 continuation) {
        super(continuation);
        this.owner2 = deleteItem;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner2.loadSessionState(null, this);
    }
}
