/*
 * Holds the suspended state of ConfigStore.clearValues, saving a store and a value, and resumes by
 * calling clearValues with only this object.
 */
package app.runtime;

public final class ClearContinuation extends w3.c_2 {
    public X3.c_2 store;
    public int label;
    public Object result;
    public Object value;
    public final ConfigStore owner;

    public ClearContinuation(ConfigStore configStore, u3.d_2 continuation) {
        super(continuation);
        this.owner = configStore;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;

        Object outcome = this.owner.clearValues(this);
        // COROUTINE_SUSPENDED passes through as it is, and any finished outcome is wrapped in a
        // q3.l_2 first.
        return outcome == v3.a_2.COROUTINE_SUSPENDED ? outcome : new q3.l_2(outcome);
    }
}
