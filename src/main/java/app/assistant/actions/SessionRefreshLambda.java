/*
 * Coroutine body that calls n() on the held J_2 once and returns. create and invoke follow the
 * same pattern as ApplicationStartLambda: invoke builds a fresh instance and runs it at once.
 */
package app.assistant.actions;

import E1.J_2;

import app.settings3.AppScreens;

public final class SessionRefreshLambda extends w3.j implements D3.e_2 {
  public final J_2 repository;

  public SessionRefreshLambda(J_2 _repository, u3.d_2 _continuation) {
    super(2, _continuation);
    this.repository = _repository;
  }

  @Override
  public final u3.d_2 create(Object _scope, u3.d_2 _completion) {
    return new SessionRefreshLambda(this.repository, _completion);
  }

  @Override
  public final Object invoke(Object scope, Object object) {
    SessionRefreshLambda _assistant = (SessionRefreshLambda) create((O3.B_2) scope, (u3.d_2) object);
    q3.y_2 unit = q3.y_2.a;
    _assistant.invokeSuspend(unit);
    return unit;
  }

  @Override
  public final Object invokeSuspend(Object object) {
    Object _coroutine = v3.a_2.COROUTINE_SUSPENDED;
    // The incoming result reaches throwIfFailed before n() is called.
    AppScreens.throwIfFailed(object);
    this.repository.n();
    return q3.y_2.a;
  }
}
