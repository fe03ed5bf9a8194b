/*
 * Suspended state of PromptRunner.deleteItem, saving a runner; on resume it calls deleteItem with
 * a null argument and itself, and returns whatever that call returns.
 */
package app.runtime;

public final class DeleteContinuation extends w3.c_2 {
    public PromptRunner runner;
    public int label;
    public Object result;
    public final PromptRunner owner2;

    public DeleteContinuation(PromptRunner deleteItem, u3.d_2 continuation) {
        super(continuation);
        this.owner2 = deleteItem;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner2.deleteItem(null, this);
    }
}
