/*
 * Saves and restores the state of a suspended MappingCollector.collect call: fetcher is the
 * collector to resume, label records the resume point, and result receives the value delivered on
 * resumption.
 */
package app.session4;

import app.coroutines.MappingCollector;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FetchContinuation extends ContinuationImpl {
    public final MappingCollector fetcher;
    public int label;
    public Object result;

    public FetchContinuation(MappingCollector mappingCollector, Continuation completion) {
        super(completion);
        this.fetcher = mappingCollector;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        // collect is re-entered with null for its value argument and with this frame as the
        // continuation.
        return this.fetcher.collect(null, this);
    }
}
