package app.ui;

import app.settings3.AppScreens;

/**
 * Sets the state to true only when visible is true. Otherwise the state is left untouched, and it
 * is never set to false.
 */
public final class SetTrueAction extends w3.j implements D3.e_2 {
    public final boolean visible;
    public final R.X_2 stateHolder;

    public SetTrueAction(boolean z, R.X_2 mutableState, u3.d_2 continuation) {
        super(2, continuation);
        this.visible = z;
        this.stateHolder = mutableState;
    }

    @Override
    public final u3.d_2 create(Object obj, u3.d_2 continuation) {
        return new SetTrueAction(this.visible, this.stateHolder, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        SetTrueAction setTrueAction = (SetTrueAction) create((O3.B_2) obj, (u3.d_2) obj2);
        q3.y_2 unitValue = q3.y_2.a;
        // The body's result is dropped, so invoke always returns the unit value.
        setTrueAction.invokeSuspend(unitValue);
        return unitValue;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        v3.a_2 coroutineSingletons = v3.a_2.COROUTINE_SUSPENDED;
        AppScreens.throwIfFailed(obj);
        if (this.visible) {
            Boolean bool = Boolean.TRUE;
            this.stateHolder.setValue(bool);
        }
        return q3.y_2.a;
    }
}
