/*
 * Suspended state of ConfigStore.pruneEntries, saving two stores and an entry; on resume it calls
 * pruneEntries with only itself.
 */
package app.runtime;

public final class PruneContinuation extends w3.c_2 {
    public ConfigStore store;
    public ConfigStore other;
    public int label;
    public Object result;
    public CodexClient entry;
    public final ConfigStore owner;

    public PruneContinuation(ConfigStore configStore, u3.d_2 continuation) {
        super(continuation);
        this.owner = configStore;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;

        Object outcome = this.owner.pruneEntries(this);
        // COROUTINE_SUSPENDED passes through, and any other outcome is wrapped in a q3.l_2.
        return outcome == v3.a_2.COROUTINE_SUSPENDED ? outcome : new q3.l_2(outcome);
    }
}
