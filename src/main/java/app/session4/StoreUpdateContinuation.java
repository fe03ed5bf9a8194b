package app.session4;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import layout.StoreUpdater;

/**
 * Holds the suspended state of StoreUpdater.update between resumptions.
 */
public final class StoreUpdateContinuation extends ContinuationImpl {
    public int label;
    public final StoreUpdater owner;
    public Object result;
    public StoreUpdater store;

    public StoreUpdateContinuation(StoreUpdater storeUpdater, Continuation completion) {
        super(completion);
        this.owner = storeUpdater;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit marks a resumption; the null arguments are placeholders restored from
        // fields.
        this.label |= Integer.MIN_VALUE;
        return StoreUpdater.update(this.owner, null, null, this);
    }
}
