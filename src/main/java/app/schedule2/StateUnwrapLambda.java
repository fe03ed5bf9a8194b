package app.schedule2;

import coroutine.Continuation;
import coroutines.CoroutineImpl;
import functions.Function2;
import intrinsics.CoroutineSingletons;
import result.UnitValue;
import app.settings3.AppScreens;

public final class StateUnwrapLambda extends CoroutineImpl implements Function2 {
    public StateUnwrapLambda(int i, Continuation continuation) {
        super(i, continuation);
    }

    public Object value;

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        StateUnwrapLambda stateUnwrapLambda = new StateUnwrapLambda(2, continuation);
        stateUnwrapLambda.value = value;
        return stateUnwrapLambda;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((StateUnwrapLambda) create((EditorController) obj, (Continuation) obj2)).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        AppScreens.throwIfFailed(obj);
        return (EditorController) this.value;
    }
}
