/*
 * Frame for ScheduleExecutionService.update keeping a RunState, three Outcome slots, three Object
 * slots and a ScheduleRun; invokeSuspend stores the resumed value and calls update with four null
 * arguments and this frame.
 */
package app.schedule2;

import com.dalvaro.andcode.feature.schedule.ScheduleExecutionService;
import coroutine.Continuation;
import coroutines.ContinuationFrame;
import outcome.Outcome;
import schedule.ScheduleRun;

public final class UpdateContinuation extends ContinuationFrame {
    public final ScheduleExecutionService service;
    public RunState state;
    public Outcome firstResult;
    public Outcome secondResult;
    public Outcome thirdResult;
    public Object first;
    public Object second;
    public Object third;
    public ScheduleRun window;
    public Object result;
    public int flags;

    public UpdateContinuation(ScheduleExecutionService service, Continuation continuation) {
        super(continuation);
        this.service = service;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The OR touches only the sign bit: flags 4 becomes -2147483644.
        this.flags |= Integer.MIN_VALUE;
        int i = ScheduleExecutionService.stability;
        return this.service.update(null, null, null, null, this);
    }
}
