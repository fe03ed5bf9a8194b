/*
 * Frame for ScheduleExecutionService.await with an owner service slot; on resumption it records
 * the result and calls await with this frame as its only argument.
 */
package app.schedule2;

import com.dalvaro.andcode.feature.schedule.ScheduleExecutionService;
import coroutine.Continuation;
import coroutines.ContinuationFrame;

public final class WaitContinuation extends ContinuationFrame {
    public final ScheduleExecutionService service;
    public ScheduleExecutionService owner;
    public Object result;
    public int flags;

    public WaitContinuation(ScheduleExecutionService service, Continuation continuation) {
        super(continuation);
        this.service = service;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting bit 31 leaves the rest unchanged, so flags 0 becomes Integer.MIN_VALUE.
        this.flags |= Integer.MIN_VALUE;
        int i = ScheduleExecutionService.stability;
        return this.service.await(this);
    }
}
