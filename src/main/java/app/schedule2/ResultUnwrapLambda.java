package app.schedule2;

import coroutine.Continuation;
import coroutines.CoroutineImpl;
import functions.Function2;
import intrinsics.CoroutineSingletons;
import result.UnitValue;
import app.settings3.AppScreens;

public final class ResultUnwrapLambda extends CoroutineImpl implements Function2 {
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
        return ((ResultUnwrapLambda) create((EditorController) obj, (Continuation) obj2)).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        AppScreens.throwIfFailed(obj);
        return (EditorController) this.value;
    }
}
