/*
 * Frame for ScheduleExecutionService.scheduleAll holding an owner service and a RunState; on
 * resumption it stores the result and calls scheduleAll with null and false arguments plus this
 * frame.
 */
package app.schedule2;

import com.dalvaro.andcode.feature.schedule.ScheduleExecutionService;
import coroutine.Continuation;
import coroutines.ContinuationFrame;

public final class ScheduleAllContinuation extends ContinuationFrame {
    public ScheduleExecutionService owner;
    public RunState state;
    public final ScheduleExecutionService service;
    public Object result;
    public int flags;

    public ScheduleAllContinuation(ScheduleExecutionService service, Continuation continuation) {
        super(continuation);
        this.service = service;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Only bit 31 changes, so flags 1 becomes -2147483647.
        this.flags |= Integer.MIN_VALUE;
        return ScheduleExecutionService.scheduleAll(this.service, null, null, null, false, null, this);
    }
}
