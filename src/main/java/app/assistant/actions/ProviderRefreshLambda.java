/*
 * Suspend block that asks the held ProviderAuthViewModel2 to refresh its provider state.
 * ProviderSettingsRoute remembers it and runs it as a LaunchedEffect when the provider settings
 * screen enters composition.
 */
package app.assistant.actions;

import app.settings3.AppScreens;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import app.settings3.ProviderAuthViewModel2;

public final class ProviderRefreshLambda extends SuspendLambda implements Function2<Object, Object, Object> {
  public final ProviderAuthViewModel2 viewModel;

  public ProviderRefreshLambda(ProviderAuthViewModel2 _viewModel, Continuation _continuation) {
    super(2, _continuation);
    this.viewModel = _viewModel;
  }

  @Override
  public final Continuation create(Object _scope, Continuation _completion) {
    // Each start of the coroutine goes through create, which returns a new instance bound to that
    // completion, so the instance the route remembers is never run itself.
    return new ProviderRefreshLambda(this.viewModel, _completion);
  }

  @Override
  public final Object invoke(Object scope, Object object) {
    ProviderRefreshLambda _opencode = (ProviderRefreshLambda) create((CoroutineScope) scope, (Continuation) object);
    Unit unit = Unit.INSTANCE;
    _opencode.invokeSuspend(unit);
    return unit;
  }

  @Override
  public final Object invokeSuspend(Object object) {
    Object _coroutine = CoroutineSingletons.COROUTINE_SUSPENDED;
    AppScreens.throwIfFailed(object);
    // The body never suspends. It makes this one call and returns Unit.
    this.viewModel.refreshProviderState();
    return Unit.INSTANCE;
  }
}
