/*
 * Suspended state of the static ConfigStore.loadData, saving a store, a key, a value, an extra
 * object, a flag and a Throwable across suspension.
 */
package app.runtime;

public final class DataContinuation extends w3.c_2 {
    public ConfigStore store;
    public Object key;
    public Object value;
    public Object extra;
    public boolean flag;
    public int label;
    public Object result;
    public Throwable error;
    public final ConfigStore owner;

    public DataContinuation(ConfigStore configStore, u3.d_2 continuation) {
        super(continuation);
        this.owner = configStore;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;

        // The inputs are passed as null and false, so only this object carries state back into
        // loadData.
        Object outcome = ConfigStore.loadData(this.owner, null, null, null, null, false, this);
        // A suspended result is returned as it is, and a finished one is wrapped in a q3.l_2.
        return outcome == v3.a_2.COROUTINE_SUSPENDED ? outcome : new q3.l_2(outcome);
    }
}
