/*
 * Continuation object that, when resumed, records the result and calls source.checkHealth again
 * with itself, passing null as the first argument.
 */
package app.ui;

public final class ResumeState extends w3.c_2 {
    public Object result;
    public int label;
    public final WorkspaceViewModel source;

    public ResumeState(WorkspaceViewModel workspaceViewModel, u3.d_2 continuation) {
        super(continuation);
        this.source = workspaceViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // OR-ing in Integer.MIN_VALUE sets only the sign bit and keeps the lower bits of label as
        // they were.
        this.label |= Integer.MIN_VALUE;
        Object checkHealth = this.source.checkHealth(null, this);
        v3.a_2 coroutineSingletons = v3.a_2.COROUTINE_SUSPENDED;
        return checkHealth == coroutineSingletons ? coroutineSingletons : new q3.l_2(checkHealth);
    }
}
