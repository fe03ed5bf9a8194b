package app.assistant.actions;

import app.settings3.AppScreens;

import app.settings3.ProviderAuthViewModel2;

/**
 * Two-argument coroutine body that calls refreshProviderState once each time it runs.
 */
public final class ProviderRefreshLambda extends w3.j implements D3.e_2 {
  public final ProviderAuthViewModel2 viewModel;

  public ProviderRefreshLambda(ProviderAuthViewModel2 _viewModel, u3.d_2 _continuation) {
    super(2, _continuation);
    this.viewModel = _viewModel;
  }

  @Override
  public final u3.d_2 create(Object _scope, u3.d_2 _completion) {
    return new ProviderRefreshLambda(this.viewModel, _completion);
  }

  @Override
  public final Object invoke(Object scope, Object object) {
    // invoke builds a fresh instance through create and discards what invokeSuspend returns. It
    // always answers Unit.
    ProviderRefreshLambda _opencode = (ProviderRefreshLambda) create((O3.B_2) scope, (u3.d_2) object);
    q3.y_2 unit = q3.y_2.a;
    _opencode.invokeSuspend(unit);
    return unit;
  }

  @Override
  public final Object invokeSuspend(Object object) {
    Object _coroutine = v3.a_2.COROUTINE_SUSPENDED;
    AppScreens.throwIfFailed(object);
    this.viewModel.refreshProviderState();
    return q3.y_2.a;
  }
}
