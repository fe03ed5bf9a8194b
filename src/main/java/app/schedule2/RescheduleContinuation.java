/*
 * Frame for ScheduleExecutionService.reschedule that keeps an owner service, RunState,
 * SessionClient, name, key and ScheduleRun; invokeSuspend saves the result and re-enters
 * reschedule with three null arguments and this frame.
 */
package app.schedule2;

import com.dalvaro.andcode.feature.schedule.ScheduleExecutionService;
import coroutine.Continuation;
import coroutines.ContinuationFrame;
import schedule.ScheduleRun;
import app.agent.status.SessionClient;

public final class RescheduleContinuation extends ContinuationFrame {
    public final ScheduleExecutionService service;
    public ScheduleExecutionService owner;
    public RunState state;
    public SessionClient entry;
    public String name;
    public String key;
    public ScheduleRun window;
    public Object result;
    public int flags;

    public RescheduleContinuation(ScheduleExecutionService service, Continuation continuation) {
        super(continuation);
        this.service = service;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // OR with Integer.MIN_VALUE sets the sign bit, turning flags 3 into -2147483645.
        this.flags |= Integer.MIN_VALUE;
        return ScheduleExecutionService.reschedule(this.service, null, null, null, this);
    }
}
