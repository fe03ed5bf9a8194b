/*
 * Frame for ScheduleExecutionService.fetch, keeping start and end values and a SessionClient; on
 * resumption it stores the result and calls fetch with a null first argument and this frame.
 */
package app.schedule2;

import com.dalvaro.andcode.feature.schedule.ScheduleExecutionService;
import coroutine.Continuation;
import coroutines.ContinuationFrame;
import app.agent.status.SessionClient;

public final class FetchContinuation extends ContinuationFrame {
    public final ScheduleExecutionService service;
    public long start;
    public long end;
    public SessionClient entry;
    public Object result;
    public int flags;

    public FetchContinuation(ScheduleExecutionService service, Continuation continuation) {
        super(continuation);
        this.service = service;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The OR sets bit 31 only; a zero flags value becomes Integer.MIN_VALUE.
        this.flags |= Integer.MIN_VALUE;
        int i = ScheduleExecutionService.stability;
        return this.service.fetch(null, this);
    }
}
