/*
 * Continuation passed to SessionCollector.dispatch. On resume it stores the result, sets the top
 * bit of label, and calls dispatch again with itself and a null first argument.
 */
package app.navigation;

import app.session2.SessionCollector;

public final class FlowContinuation extends w3.c_2 {
    public Object result;
    public int label;
    public final SessionCollector collector;

    public FlowContinuation(SessionCollector sessionCollector, u3.d_2 completion) {
        super(completion);
        this.collector = sessionCollector;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.collector.dispatch(null, this);
    }
}
