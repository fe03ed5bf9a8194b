/*
 * Coroutine body that takes the AgentAccountManager from the held AndCodeApplication and hands
 * O3.D_2.v that manager's scope together with a new CodexSetupCoroutine built on the same manager.
 * invoke makes a fresh copy through create and runs it at once.
 */
package app.assistant.actions;

import app.settings3.AppScreens;

import app.runtime.AgentAccountManager;

import app.runtime.CodexSetupCoroutine;

import com.dalvaro.andcode.AndCodeApplication;

public final class ApplicationStartLambda extends w3.j implements D3.e_2 {
  public final AndCodeApplication application;

  public ApplicationStartLambda(AndCodeApplication _application, u3.d_2 _continuation) {
    super(2, _continuation);
    this.application = _application;
  }

  @Override
  public final u3.d_2 create(Object _scope, u3.d_2 _completion) {
    return new ApplicationStartLambda(this.application, _completion);
  }

  @Override
  public final Object invoke(Object scope, Object object) {
    ApplicationStartLambda _assistant = (ApplicationStartLambda) create((O3.B_2) scope, (u3.d_2) object);
    q3.y_2 unit = q3.y_2.a;
    // The value invokeSuspend returns is ignored, and invoke always answers with q3.y_2.a.
    _assistant.invokeSuspend(unit);
    return unit;
  }

  @Override
  public final Object invokeSuspend(Object object) {
    Object _coroutine = v3.a_2.COROUTINE_SUSPENDED;
    // The incoming result reaches throwIfFailed before the manager is read.
    AppScreens.throwIfFailed(object);
    AgentAccountManager codexAccountRuntime = this.application.getAgentAccountManager();
    CodexSetupCoroutine coroutine = new CodexSetupCoroutine(codexAccountRuntime, true, null);
    O3.D_2.v(codexAccountRuntime.scope, null, null, coroutine, 3);
    return q3.y_2.a;
  }
}
