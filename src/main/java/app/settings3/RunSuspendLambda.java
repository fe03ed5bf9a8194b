/*
 * Runs owner.processPendingRequests inside a Kotlin suspend lambda that takes one argument. invoke
 * builds a fresh copy bound to the same owner and runs its body at once. The body never returns
 * COROUTINE_SUSPENDED, so it never suspends and always returns Unit.
 */
package app.settings3;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

public final class RunSuspendLambda extends kotlin.coroutines.jvm.internal.SuspendLambda implements Function1<Object, Object> {
    public final SettingsBridge owner;

    public RunSuspendLambda(SettingsBridge owner, Continuation resume) {
        // The arity 1 passed to SuspendLambda matches the single continuation argument that
        // Function1 takes.
        super(1, resume);
        this.owner = owner;
    }

    @Override
    public Continuation create(Continuation resume) {
        // Every copy made here shares the same SettingsBridge, so repeated invokes all act on one
        // owner.
        return new RunSuspendLambda(this.owner, resume);
    }

    /**
     * Builds a fresh instance through create and runs its body immediately, returning Unit.
     */
    @Override
    public Object invoke(Object continuation) {
        RunSuspendLambda cont = (RunSuspendLambda) this.create((Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        cont.invokeSuspend(unit);
        return unit;
    }

    @Override
    public Object invokeSuspend(Object input) {
        CoroutineSingletons state = CoroutineSingletons.COROUTINE_SUSPENDED;
        AppScreens.throwOnFailure(input);
        SettingsBridge bridge = this.owner;
        // Any Throwable from processPendingRequests, including Errors, is handed to
        // AppScreens.reportError instead of propagating, so callers always get Unit back.
        try {
            bridge.processPendingRequests();
        } catch (Throwable t) {
            AppScreens.reportError(t);
        }
        return Unit.INSTANCE;
    }
}
