/*
 * Resumes a suspended SessionCollector.handleEvent call on processor. invokeSuspend records the
 * value in result, sets the sign bit of label, and re-enters handleEvent with a null event and
 * this frame.
 */
package app.session4;

import app.session2.SessionCollector;
import com.dalvaro.andcode.core.api.OpenCodeEvent;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ProcessEventContinuation extends ContinuationImpl {
    /**
     * event and handler are not assigned here; processor is the only field fixed at construction.
     */
    public OpenCodeEvent event;
    public SessionCollector handler;
    public int label;
    public final SessionCollector processor;
    public Object result;

    public ProcessEventContinuation(SessionCollector sessionCollector, Continuation completion) {
        super(completion);
        this.processor = sessionCollector;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.processor.handleEvent(null, this);
    }
}
