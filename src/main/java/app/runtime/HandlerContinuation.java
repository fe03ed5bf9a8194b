/*
 * Suspended state of the static IdleStopJob.stopManager; it has no owner, so on resume it passes
 * null and itself.
 */
package app.runtime;

public final class HandlerContinuation extends w3.c_2 {
    public Object result;
    public int label;

    public HandlerContinuation(u3.d_2 continuationStopManager) {
        super(continuationStopManager);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label = this.label | Integer.MIN_VALUE;
        return IdleStopJob.stopManager(null, this);
    }
}
