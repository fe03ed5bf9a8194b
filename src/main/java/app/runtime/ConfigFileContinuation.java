/*
 * Resume frame for McpConfigWriter.writeFile: invokeSuspend stores the incoming result, sets
 * label's top bit, and calls writeFile again with a null argument and this object, returning
 * whatever writeFile returns unchanged.
 */
package app.runtime;

import java.io.File;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ConfigFileContinuation extends ContinuationImpl {
    public Object result;
    public McpConfigWriter writer;
    public File file;
    public D3.c_2 callback;
    public int label;

    public final McpConfigWriter owner;

    public ConfigFileContinuation(final McpConfigWriter owner, final Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return owner.writeFile(null, this);
    }
}
