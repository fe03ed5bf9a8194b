package app.ui;

import app.settings3.AppScreens;

/**
 * Coroutine body that writes -1 into state.
 */
public final class ResetSelectionCoroutine extends w3.j implements D3.e_2 {
    public final R.c0_2 state;

    public ResetSelectionCoroutine(R.c0_2 selector, u3.d_2 completion) {
        super(2, completion);
        state = selector;
    }

    @Override
    public final u3.d_2 create(Object value, u3.d_2 completion) {
        // The argument is ignored. Each run gets a fresh instance sharing the same state.
        return new ResetSelectionCoroutine(state, completion);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        ResetSelectionCoroutine resetCoroutine = (ResetSelectionCoroutine) create((O3.B_2) scope, (u3.d_2) continuation);
        q3.y_2 unit = q3.y_2.a;
        // The body never suspends, so this direct call finishes the write before invoke returns.
        resetCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        v3.a_2 suspended = v3.a_2.COROUTINE_SUSPENDED;
        // Runs first, so state is left untouched when this call throws.
        AppScreens.throwIfFailed(value);
        L3.o_2 dispatchers = ScopeHolder.sharedValue;
        state.i(-1);
        return q3.y_2.a;
    }
}
