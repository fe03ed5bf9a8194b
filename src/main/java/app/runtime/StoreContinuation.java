/*
 * Suspended state of ConfigStore.storeValue, saving a store and a value; on resume it calls
 * storeValue with only itself.
 */
package app.runtime;

public final class StoreContinuation extends w3.c_2 {
    public X3.c_2 store;
    public Object value;
    public int label;
    public Object result;
    public final ConfigStore owner;

    public StoreContinuation(ConfigStore configStore, u3.d_2 continuation) {
        super(continuation);
        this.owner = configStore;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;

        Object outcome = owner.storeValue(this);
        // COROUTINE_SUSPENDED passes through, and other outcomes are wrapped in a q3.l_2.
        return outcome == v3.a_2.COROUTINE_SUSPENDED ? outcome : new q3.l_2(outcome);
    }
}
