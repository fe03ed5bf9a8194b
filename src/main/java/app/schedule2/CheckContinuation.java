/*
 * Frame that stores state for ScheduleExecutionService.check and, on resumption, records the
 * result and calls check again with this frame.
 */
package app.schedule2;

import com.dalvaro.andcode.feature.schedule.ScheduleExecutionService;
import coroutine.Continuation;
import coroutines.ContinuationFrame;
import schedule.Schedule;
import schedule.ScheduleRun;
import app.agent.status.SessionClient;

public final class CheckContinuation extends ContinuationFrame {
    public final ScheduleExecutionService service;
    public int index;
    public ScheduleExecutionService owner;
    public Schedule range;
    public ScheduleRun window;
    public String name;
    public boolean done;
    public SessionClient entry;
    public Object result;
    public int flags;

    public CheckContinuation(ScheduleExecutionService service, Continuation continuation) {
        super(continuation);
        this.service = service;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit keeps the lower bits intact: flags 1 becomes -2147483647 before
        // check runs with null, 0 and false plus this frame.
        this.flags |= Integer.MIN_VALUE;
        return ScheduleExecutionService.check(this.service, null, 0, false, this);
    }
}
