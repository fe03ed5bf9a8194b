/*
 * Runs a suspend body that only passes its input to AppScreens.throwIfFailed and then returns the
 * unit value. invoke makes a fresh instance through create, with arity 1 and the given
 * continuation. It runs invokeSuspend on that instance directly with the unit value and returns
 * unit without looking at invokeSuspend's result.
 */
package app.chat;

public final class SuspendActionLambda extends w3.j implements D3.c_2 {
    @Override
    public final u3.d_2 create(u3.d_2 continuation) {
        return new SuspendActionLambda(1, continuation);
    }

    @Override
    public final Object invoke(Object p1) {
        SuspendActionLambda $this$create = (SuspendActionLambda) create((u3.d_2) p1);
        q3.y_2 unitValue = q3.y_2.a;
        $this$create.invokeSuspend(unitValue);
        return unitValue;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        v3.a_2 coroutineSingletons = v3.a_2.COROUTINE_SUSPENDED;
        app.settings3.AppScreens.throwIfFailed(obj);
        return q3.y_2.a;
    }

    public SuspendActionLambda(int arity, u3.d_2 completion) {
        super(arity, completion);
    }
}
