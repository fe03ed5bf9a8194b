/*
 * Runs a callback with two ints as a Kotlin suspend lambda, but only when both are positive.
 * invoke makes a fresh copy through create, bound to the given continuation, and runs its
 * invokeSuspend straight away. The body has no suspension point, and invoke returns Unit.
 */
package app.ui;

import app.settings3.AppScreens;

public final class PairAction extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final int first;
    public final int second;
    public final kotlin.jvm.functions.Function2 callback;

    public PairAction(int first, int second, kotlin.jvm.functions.Function2 callback, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.first = first;
        this.second = second;
        this.callback = callback;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        return new PairAction(this.first, this.second, this.callback, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        PairAction pairAction = (PairAction) create((kotlinx.coroutines.CoroutineScope) obj, (kotlin.coroutines.Continuation) obj2);
        kotlin.Unit unitValue = kotlin.Unit.INSTANCE;
        pairAction.invokeSuspend(unitValue);
        return unitValue;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        AppScreens.throwIfFailed(obj);
        int i = this.first;
        // Both values must be above zero. For example, first = 1080 with second = 0 skips the
        // callback, while 1080 with 720 passes both to it boxed as Integers. Zero or negative
        // values are ignored without any signal.
        if (i > 0) {
            int i2 = this.second;
            if (i2 > 0) {
                Integer num = new Integer(i);
                Integer num2 = new Integer(i2);
                this.callback.invoke(num, num2);
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
