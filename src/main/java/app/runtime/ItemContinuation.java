/*
 * Suspended state of PromptRunner.loadItem, saving a runner; on resume it calls loadItem with only
 * itself.
 */
package app.runtime;

public final class ItemContinuation extends w3.c_2 {
    public PromptRunner runner;
    public int label;
    public Object result;
    public final PromptRunner owner2;

    public ItemContinuation(PromptRunner loadItem, u3.d_2 continuation) {
        super(continuation);
        this.owner2 = loadItem;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner2.loadItem(this);
    }
}
