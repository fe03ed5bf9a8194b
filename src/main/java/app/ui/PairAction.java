package app.ui;

import app.settings3.AppScreens;

/**
 * Forwards the two ints to the callback only when both are positive.
 */
public final class PairAction extends w3.j implements D3.e_2 {
    public final int first;
    public final int second;
    public final D3.e_2 callback;

    public PairAction(int first, int second, D3.e_2 callback, u3.d_2 continuation) {
        super(2, continuation);
        this.first = first;
        this.second = second;
        this.callback = callback;
    }

    @Override
    public final u3.d_2 create(Object obj, u3.d_2 continuation) {
        return new PairAction(this.first, this.second, this.callback, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        PairAction pairAction = (PairAction) create((O3.B_2) obj, (u3.d_2) obj2);
        q3.y_2 unitValue = q3.y_2.a;
        // The body's result is dropped, so invoke always returns the unit value.
        pairAction.invokeSuspend(unitValue);
        return unitValue;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        v3.a_2 coroutineSingletons = v3.a_2.COROUTINE_SUSPENDED;
        AppScreens.throwIfFailed(obj);
        int i = this.first;
        // Zero or a negative value in either one skips the callback silently. For example, (3, 0)
        // does nothing and (3, 2) calls it.
        if (i > 0) {
            int i2 = this.second;
            if (i2 > 0) {
                Integer num = new Integer(i);
                Integer num2 = new Integer(i2);
                this.callback.invoke(num, num2);
            }
        }
        return q3.y_2.a;
    }
}
