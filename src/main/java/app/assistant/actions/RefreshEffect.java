/*
 * Wraps one call to session.n() as a two-argument coroutine body. create copies the captured
 * session into a fresh instance for each completion, and invoke builds that instance, runs
 * invokeSuspend straight through and returns Unit, since nothing here suspends.
 */
package app.assistant.actions;

import E1.J_2;

import app.settings3.AppScreens;

/** Coroutine body that calls the controller once. */
public final class RefreshEffect extends w3.j implements D3.e_2 {
    public final J_2 session;

    public RefreshEffect(final J_2 session, final u3.d_2 completion) {
        super(2, completion);
        this.session = session;
    }

    @Override
    public final u3.d_2 create(final Object value, final u3.d_2 completion) {
        return new RefreshEffect(this.session, completion);
    }

    @Override
    public final Object invoke(final Object scope, final Object continuation) {
        final RefreshEffect effect = (RefreshEffect) this.create((O3.B_2) scope, (u3.d_2) continuation);
        final q3.y_2 unit = q3.y_2.a;
        effect.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(final Object $result) {
        v3.a_2 coroutine_SUSPENDED = v3.a_2.COROUTINE_SUSPENDED;
        // The resume value goes through AppScreens.throwIfFailed before the session is touched.
        AppScreens.throwIfFailed($result);
        this.session.n();
        return q3.y_2.a;
    }
}
