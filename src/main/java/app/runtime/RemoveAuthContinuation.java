/*
 * Holds the latest resume value and the label of a suspended CodexProvider.removeProviderAuth
 * call.
 */
package app.runtime;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RemoveAuthContinuation extends ContinuationImpl {

    public final CodexProvider agentKeyStore;

    public Object result;
    public int label;

    @Override
    public final Object invokeSuspend(final Object result){
        this.result = result;
        // Sets the sign bit of label, then re-enters removeProviderAuth with a null argument and
        // this object.
        this.label = this.label | 0x80000000;
        return this.agentKeyStore.removeProviderAuth(null, this);
    }


    public RemoveAuthContinuation(final CodexProvider agentKeyStore, final Continuation completion) {
        super(completion);
        this.agentKeyStore = agentKeyStore;
    }

}
