/*
 * Suspend lambda of two arguments that returns the Completion it receives: invoke creates a new
 * instance holding it, then runs invokeSuspend, which finishes without suspending.
 */
package app.schedule2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Unit;
import app.settings3.AppScreens;

public final class ResultUnwrapLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public ResultUnwrapLambda(int i, Continuation continuation) {
        super(i, continuation);
    }

    public Object value;

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        ResultUnwrapLambda resultUnwrapLambda = new ResultUnwrapLambda(2, continuation);
        resultUnwrapLambda.value = value;
        return resultUnwrapLambda;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // A first argument that is not a Completion fails here with ClassCastException.
        return ((ResultUnwrapLambda) create((Completion) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // The resumed value goes through AppScreens.throwIfFailed before the stored Completion is
        // returned; a null value returns null.
        AppScreens.throwIfFailed(obj);
        return (Completion) this.value;
    }
}
