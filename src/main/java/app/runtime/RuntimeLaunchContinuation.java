/*
 * Holds the state of a suspended CodexClient.install call: progressMax, an asset name, a step
 * callback, the latest resume value and the label.
 */
package app.runtime;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function2;

public final class RuntimeLaunchContinuation extends ContinuationImpl {

    public final CodexClient codex;


    public float progressMax;

    public String assetName;
    public Function2 step;

    public Object result;
    public int label;

    @Override
    public final Object invokeSuspend(final Object result){
        this.result = result;
        this.label = this.label | 0x80000000;
        // Sets the sign bit of label, then re-enters the static install with the client, null and
        // zero values for its other arguments, and this object.
        return CodexClient.install(this.codex, null, null, null, 0.0F, 0.0F, null, null, this);
    }


    public RuntimeLaunchContinuation(final CodexClient codex, final Continuation completion) {
        super(completion);
        this.codex = codex;
    }

}
