/*
 * Resumption object for ConfigStore.readConfig: invokeSuspend keeps the resumed value in value,
 * sets the sign bit of state and re-enters readConfig with itself.
 */
package app.runtime;

public final class SessionContinuation2 extends w3.c_2 {
    public Object key;
    public X3.c_2 guard;
    public Object value;

    public int state;
    public final ConfigStore store;

    public SessionContinuation2(ConfigStore configStore, u3.d_2 continuation) {
        super(continuation);
        this.store = configStore;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        this.state |= Integer.MIN_VALUE;
        Object instance = this.store.readConfig(this);
        // A completed result is wrapped in a new q3.l_2, while the suspended marker is returned
        // untouched.
        if (instance != v3.a_2.COROUTINE_SUSPENDED) {
            return new q3.l_2(instance);
        }
        return instance;
    }
}
