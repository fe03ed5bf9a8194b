/*
 * Holds the state of a suspended McpApi.configure call: the server name, the command, the latest
 * resume value and the label.
 */
package app.runtime;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ConfigureContinuation extends ContinuationImpl {

    public final McpApi api;

    public String serverName;

    public String command;
    public Object value;
    public int label;

    @Override
    public final Object invokeSuspend(final Object result){
        this.value = result;
        // Sets the sign bit of label, then re-enters configure with null arguments and this
        // object.
        this.label = this.label | 0x80000000;
        return this.api.configure(null, null, this);
    }


    public ConfigureContinuation(final McpApi api, final Continuation completion) {
        super(completion);
        this.api = api;
    }

}
