/*
 * Coroutine body that checks WebViewUtils.needsUpdate on the captured state and calls
 * onRefreshPreviewAvailability only when that check returns true. Each invoke builds a fresh copy
 * through create and runs its body once, and the body finishes without suspending.
 */
package app.chat;

import app.coroutines2.CoroutineScope;
import app.settings3.AppScreens;
import app.webview.WebViewUtils;
import coroutine.Continuation;
import coroutines.CoroutineImpl;
import functions.Function2;
import intrinsics.CoroutineSingletons;
import result.UnitValue;
import runtime.MutableState;

public final class ClearOnEmpty extends CoroutineImpl implements Function2 {
    public final SessionToolsActions actions;
    public final MutableState state;

    public ClearOnEmpty(SessionToolsActions actions, MutableState state, Continuation continuation) {
        super(2, continuation);
        this.actions = actions;
        this.state = state;
    }

    @Override
    public final Continuation create(Object o, Continuation continuation) {
        return new ClearOnEmpty(actions, state, continuation);
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        ClearOnEmpty clearOnEmpty = (ClearOnEmpty) create((CoroutineScope) o, (Continuation) o1);
        UnitValue unitValue = UnitValue.value;
        // The result of invokeSuspend is dropped and Unit is returned. This matches, since the
        // body below returns Unit on every path.
        clearOnEmpty.invokeSuspend(unitValue);
        return unitValue;
    }

    @Override
    public final Object invokeSuspend(Object o) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // The resume value goes to AppScreens.throwIfFailed before the state is read.
        AppScreens.throwIfFailed(o);
        if (WebViewUtils.needsUpdate(state)) {
            actions.onRefreshPreviewAvailability.invoke();
        }
        return UnitValue.value;
    }
}
