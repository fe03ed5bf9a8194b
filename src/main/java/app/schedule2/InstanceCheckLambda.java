/*
 * Suspend lambda of two arguments that answers whether a RuntimeStatus is Ready: invoke builds a
 * fresh copy via create, storing the status in value, then runs invokeSuspend once, which returns
 * without suspending.
 */
package app.schedule2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Unit;
import app.settings3.AppScreens;
import app.agent.status.Ready;
import app.agent.status.RuntimeStatus;

public final class InstanceCheckLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public InstanceCheckLambda(int i, Continuation continuation) {
        super(i, continuation);
    }

    public Object value;

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        InstanceCheckLambda instanceCheckLambda = new InstanceCheckLambda(2, continuation);
        instanceCheckLambda.value = value;
        return instanceCheckLambda;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The first argument is cast to RuntimeStatus here, so any other type fails with
        // ClassCastException before the check.
        return ((InstanceCheckLambda) create((RuntimeStatus) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        AppScreens.throwIfFailed(obj);
        // A null value yields false, since instanceof is false for null.
        return Boolean.valueOf(((RuntimeStatus) this.value) instanceof Ready);
    }
}
