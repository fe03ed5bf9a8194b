/*
 * Coroutine body that stores -1 in a shared MutableIntState and completes without suspending.
 */
package app.ui;

import app.settings3.AppScreens;

public final class ResetSelectionCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final androidx.compose.runtime.MutableIntState state;

    /**
     * Arity 2 matches the scope and continuation taken by invoke.
     */
    public ResetSelectionCoroutine(androidx.compose.runtime.MutableIntState selector, kotlin.coroutines.Continuation completion) {
        super(2, completion);
        state = selector;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation completion) {
        return new ResetSelectionCoroutine(state, completion);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // Runs the fresh instance's body at once and returns Unit whatever invokeSuspend returns.
        ResetSelectionCoroutine resetCoroutine = (ResetSelectionCoroutine) create((kotlinx.coroutines.CoroutineScope) scope, (kotlin.coroutines.Continuation) continuation);
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        resetCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        kotlin.coroutines.intrinsics.CoroutineSingletons suspended = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        // The resume value goes to AppScreens.throwIfFailed first, so -1 is stored only if that
        // call returns normally.
        AppScreens.throwIfFailed(value);
        state.setIntValue(-1);
        return kotlin.Unit.INSTANCE;
    }
}
