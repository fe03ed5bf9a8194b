/*
 * Resumption object for ConfigStore.load: invokeSuspend stores the resumed value in result, sets
 * the sign bit of state and calls load again with itself.
 */
package app.runtime;

public final class StateContinuation2 extends w3.c_2 {
    public ConfigStore owner;
    public X3.a_2 mutex;
    public ConfigStore other;
    public Object result;

    public int state;
    public final ConfigStore store;

    public StateContinuation2(ConfigStore configStore, u3.d_2 continuation) {
        super(continuation);
        this.store = configStore;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.state |= Integer.MIN_VALUE;
        Object instance = this.store.load(this);
        // A result that arrives without suspending is wrapped in a new q3.l_2; the suspended
        // marker is returned unchanged so the caller knows the call is still pending.
        if (instance != v3.a_2.COROUTINE_SUSPENDED) {
            return new q3.l_2(instance);
        }
        return instance;
    }
}
