/*
 * Resume frame for ServerConfigStore.saveConfig: invokeSuspend stores the incoming result, sets
 * label's top bit, and calls saveConfig again with six null arguments and this object as its
 * continuation.
 */
package app.runtime;

import app.runtime.work.WorkProgress;
import java.io.File;
import java.util.Map;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ServerConfigSaveContinuation extends ContinuationImpl {
    public Object result;
    public Object receiver;
    public String name;
    public File file;
    public String text;
    public Long limit;
    public Map entries;
    public D3.c_2 callback;
    public WorkProgress progress;
    public int label;

    public final ServerConfigStore owner;

    public ServerConfigSaveContinuation(final ServerConfigStore owner, final Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        // saveConfig's return value, suspended marker or not, goes back to the caller unchanged.
        return owner.saveConfig(null, null, null, null, null, null, this);
    }
}
