/*
 * Wraps ProviderStatusManager.refreshHealth as a two-argument suspend function. invoke builds a
 * fresh copy bound to the same repository and runs it once with Unit. invokeSuspend then asks the
 * repository to refresh without ever suspending.
 */
package app.session4;

import app.settings3.AppScreens;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import java.util.List;

public final class RefreshLambda extends SuspendLambda implements Function2 {
    public final ProviderStatusManager repository;

    public RefreshLambda(ProviderStatusManager providerStatusManager, Continuation continuation) {
        super(2, continuation);
        this.repository = providerStatusManager;
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> continuation) {
        return new RefreshLambda(this.repository, continuation);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // p1 must be a List or the cast fails. The value returned by invokeSuspend is dropped, and
        // Unit is always returned.
        RefreshLambda lambda = (RefreshLambda) create((List) p1, (Continuation<?>) p2);
        Unit unit = Unit.INSTANCE;
        lambda.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // The resume value goes through AppScreens.throwIfFailed before the refresh runs.
        AppScreens.throwIfFailed(result);
        this.repository.refreshHealth();
        return Unit.INSTANCE;
    }
}
