/*
 * Suspended state of ConfigStore.resolveRuntime, saving a Ready request, a SyncContext, runtime
 * metadata, a name and a value; on resume it calls resolveRuntime with only itself.
 */
package app.runtime;

import app.agent.status.Ready;
import com.dalvaro.andcode.runtime.local.LocalRuntimeMetadata;

public final class RuntimeContinuation extends w3.c_2 {
    public Ready request;
    public SyncContext task;
    public int label;
    public LocalRuntimeMetadata metadata;
    public Object result;
    public Object value;
    public String name;
    public final ConfigStore owner;

    public RuntimeContinuation(ConfigStore configStore, u3.d_2 continuation) {
        super(continuation);
        this.owner = configStore;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;

        Object outcome = this.owner.resolveRuntime(this);
        // A suspended result is returned as it is, and a finished one is wrapped in a q3.l_2.
        return outcome == v3.a_2.COROUTINE_SUSPENDED ? outcome : new q3.l_2(outcome);
    }
}
