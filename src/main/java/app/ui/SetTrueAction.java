/*
 * Kotlin suspend lambda that sets a MutableState to true when its captured flag is true. invoke
 * makes a fresh copy through create, runs its invokeSuspend straight away, and returns Unit.
 */
package app.ui;

import app.settings3.AppScreens;

public final class SetTrueAction extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final boolean visible;
    public final androidx.compose.runtime.MutableState stateHolder;

    public SetTrueAction(boolean z, androidx.compose.runtime.MutableState mutableState, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.visible = z;
        this.stateHolder = mutableState;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        return new SetTrueAction(this.visible, this.stateHolder, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Each call works on a new instance bound to the passed continuation. The copy receives
        // the same flag and the same state reference.
        SetTrueAction setTrueAction = (SetTrueAction) create((kotlinx.coroutines.CoroutineScope) obj, (kotlin.coroutines.Continuation) obj2);
        kotlin.Unit unitValue = kotlin.Unit.INSTANCE;
        setTrueAction.invokeSuspend(unitValue);
        return unitValue;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        AppScreens.throwIfFailed(obj);
        // This only ever raises the state. When visible is false nothing is written, so a previous
        // true value is not reset to false here.
        if (this.visible) {
            Boolean bool = Boolean.TRUE;
            this.stateHolder.setValue(bool);
        }
        return kotlin.Unit.INSTANCE;
    }
}
