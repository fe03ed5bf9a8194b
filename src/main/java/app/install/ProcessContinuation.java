/*
 * Continuation for a suspended Installer.process call that records the resumed value and re-enters
 * process with itself. If process suspends again, the suspension marker is passed up unchanged;
 * any other value is wrapped in a Result.
 */
package app.install;

import coroutine.Continuation;
import coroutines.BaseContinuation;
import intrinsics.CoroutineSingletons;
import result.Result;

public final class ProcessContinuation extends BaseContinuation {

    public Object result;
    public int label;

    public final Installer installer;

    public ProcessContinuation(Installer installer, Continuation fragmentInitializer) {
        super(fragmentInitializer);
        this.installer = installer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // ORs in the sign bit of label and keeps its lower bits.
        this.label |= Integer.MIN_VALUE;
        Object object = this.installer.process(null, null, this);
        return object == CoroutineSingletons.COROUTINE_SUSPENDED
            ? object
            : new Result(object);
    }
}
