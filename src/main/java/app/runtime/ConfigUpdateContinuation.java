/*
 * Suspended state of PromptRunner.updateKey, saving a runner and a key across suspension.
 */
package app.runtime;

public final class ConfigUpdateContinuation extends w3.c_2 {
    public PromptRunner runner;
    public String key;
    public int label;
    public Object result;
    public final PromptRunner owner2;

    public ConfigUpdateContinuation(PromptRunner deleteItem, u3.d_2 continuation) {
        super(continuation);
        this.owner2 = deleteItem;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // All six other arguments are null, so this object is the only state handed back to
        // updateKey.
        return this.owner2.updateKey(null, null, null, null, null, null, this);
    }
}
