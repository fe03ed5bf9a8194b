/*
 * Frame for ScheduleExecutionService.execute, keeping an Outcome, a RunState and a long delay;
 * invokeSuspend stores the resumed value and re-enters execute with this frame.
 */
package app.schedule2;

import com.dalvaro.andcode.feature.schedule.ScheduleExecutionService;
import coroutine.Continuation;
import coroutines.ContinuationFrame;
import outcome.Outcome;

public final class ExecuteContinuation extends ContinuationFrame {
    public Outcome result;
    public RunState state;
    public final ScheduleExecutionService service;
    public long delay;
    public Object continuationResult;
    public int flags;

    public ExecuteContinuation(ScheduleExecutionService service, Continuation continuation) {
        super(continuation);
        this.service = service;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.continuationResult = result;
        // Only the sign bit is added, so a flags value of 2 becomes -2147483646.
        this.flags |= Integer.MIN_VALUE;
        int i = ScheduleExecutionService.stability;
        return this.service.execute(null, null, this);
    }
}
