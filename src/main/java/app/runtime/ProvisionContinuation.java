/*
 * Resumption object for ConfigStore.writeConfig. invokeSuspend records the resumed value in
 * result2, sets the sign bit of state and calls writeConfig with itself.
 */
package app.runtime;

import com.dalvaro.andcode.runtime.local.LocalRuntimeMetadata;

public final class ProvisionContinuation extends w3.c_2 {
    public Object key;
    public Object value;
    public LocalRuntimeMetadata metadata;
    public String name;
    public Object entry;
    public Object result2;

    public int state;
    public final ConfigStore store;

    public ProvisionContinuation(ConfigStore configStore, u3.d_2 continuation) {
        super(continuation);
        this.store = configStore;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result2 = obj;
        this.state |= Integer.MIN_VALUE;
        Object instance = this.store.writeConfig(this);
        // A finished result is wrapped in a new q3.l_2, while the suspended marker is returned as
        // is so the suspension reaches the caller.
        if (instance != v3.a_2.COROUTINE_SUSPENDED) {
            return new q3.l_2(instance);
        }
        return instance;
    }
}
