package app.assistant.actions;

import E1.J_2;

import R.S_2;

import app.agent.status.AgentId;

import app.agent.status.ConnectionManager;

import app.navigation.ActionDispatcher;

import app.navigation.NavigateRouteAction;

import app.settings3.AgentScreen;

import app.settings3.AppScreens;

import app.opencode.util.CodecHelpers;

/**
 * Route content for per-agent settings and the agent overview. kind is fixed at construction and
 * picks the screen.
 */
public final class AgentSettingsRoute implements D3.g_2 {
  public final int kind;
  public final J_2 appStore;
  public final ConnectionManager agentHost;

  public AgentSettingsRoute(ConnectionManager connectionManager, J_2 appStore, int kind) {
    this.kind=kind;
    this.agentHost = connectionManager;
    this.appStore = appStore;
  }

  // kinds 0 to 2 show one agent's screen, any other kind the agent overview
  @Override
  public final Object invoke(Object scope, Object next, Object composer, Object flags) {
    // Kind 0 maps to invoke2 (CLAUDE_CODE), 1 to invoke1 (ANTIGRAVITY), and 2 to invoke0 (CODEX).
    // The method suffixes do not follow the kind numbers.
    switch(kind){
      case 0:
        return invoke2((r.h_2)scope, (E1.l_2)next, (R.q_2)composer, (Number)flags);

      case 1:
        return invoke1((r.h_2)scope, (E1.l_2)next, (R.q_2)composer, (Number)flags);

        case 2:
          return invoke0((r.h_2)scope, (E1.l_2)next, (R.q_2)composer, (Number)flags);
      default:
        return invoke3((r.h_2)scope, (E1.l_2)next, (R.q_2)composer, (Number)flags);
    }

  }

  public final Object invoke2(r.h_2 $this$composable, E1.l_2 it, R.q_2 composer, Number changed) {
    CodecHelpers.checkTypedArgs(changed, $this$composable, "$this$composable", it, "it");
    AgentId agentId2 = AgentId.CLAUDE_CODE;
    composer.Z(1553708338);
    Object dispatcher = composer.O();
    S_2 empty = R.m_2.a;
    // ActionDispatcher captures only a constant, so there is no composer.i check here. It is built
    // only when the stored value is R.m_2.a and is reused after that.
    if (dispatcher == empty) {
      dispatcher = new ActionDispatcher(11);
      composer.j0(dispatcher);
    }
    D3.c_2 onAction = (D3.c_2)dispatcher;
    composer.q(false);
    composer.Z(1553709168);
    J_2 repository = this.appStore;
    boolean bl = composer.i(repository);
    Object backAction = composer.O();
    if (bl || backAction == empty) {
      // Each screen has its own back route code: 26, 27 and 28 for the three agents, and 29 for
      // the overview.
      backAction = new NavigateRouteAction(repository, 26);
      composer.j0(backAction);
    }
    D3.a_2 action0 = (D3.a_2)backAction;
    composer.q(false);
    // All three agent screens share the same agentHost. Only the AgentId and the dispatcher code
    // (11, 12 or 13) differ between them.
    AgentScreen.agentSettingsScreen(this.agentHost, agentId2, onAction, action0, composer, 432);
    return q3.y_2.a;
  }

  public final Object invoke1(r.h_2 $this$composable, E1.l_2 it, R.q_2 composer, Number changed) {
    CodecHelpers.checkTypedArgs(changed, $this$composable, "$this$composable", it, "it");
    AgentId agentId2 = AgentId.ANTIGRAVITY;
    composer.Z(1553718994);
    Object dispatcher = composer.O();
    S_2 empty = R.m_2.a;
    if (dispatcher == empty) {
      dispatcher = new ActionDispatcher(12);
      composer.j0(dispatcher);
    }
    D3.c_2 onAction = (D3.c_2)dispatcher;
    composer.q(false);
    composer.Z(1553719824);
    J_2 repository = this.appStore;
    boolean bl = composer.i(repository);
    Object backAction = composer.O();
    if (bl || backAction == empty) {
      backAction = new NavigateRouteAction(repository, 27);
      composer.j0(backAction);
    }
    D3.a_2 action0 = (D3.a_2)backAction;
    composer.q(false);
    AgentScreen.agentSettingsScreen(this.agentHost, agentId2, onAction, action0, composer, 432);
    return q3.y_2.a;
  }

  public final Object invoke0(r.h_2 $this$composable, E1.l_2 it, R.q_2 composer, Number changed) {
    CodecHelpers.checkTypedArgs(changed, $this$composable, "$this$composable", it, "it");
    AgentId agentId2 = AgentId.CODEX;
    composer.Z(1553729266);
    Object dispatcher = composer.O();
    S_2 empty = R.m_2.a;
    if (dispatcher == empty) {
      dispatcher = new ActionDispatcher(13);
      composer.j0(dispatcher);
    }
    D3.c_2 onAction = (D3.c_2)dispatcher;
    composer.q(false);
    composer.Z(1553730096);
    J_2 repository = this.appStore;
    boolean bl = composer.i(repository);
    Object backAction = composer.O();
    if (bl || backAction == empty) {
      backAction = new NavigateRouteAction(repository, 28);
      composer.j0(backAction);
    }
    D3.a_2 action0 = (D3.a_2)backAction;
    composer.q(false);
    AgentScreen.agentSettingsScreen(this.agentHost, agentId2, onAction, action0, composer, 432);
    return q3.y_2.a;
  }

  /**
   * The overview takes only a back action, with no AgentId and no dispatcher.
   */
  public final Object invoke3(r.h_2 $this$composable, E1.l_2 it, R.q_2 composer, Number changed) {
    CodecHelpers.checkTypedArgs(changed, $this$composable, "$this$composable", it, "it");
    composer.Z(1553737328);
    J_2 repository = this.appStore;
    boolean bl = composer.i(repository);
    Object backAction = composer.O();
    if (bl || backAction == R.m_2.a) {
      backAction = new NavigateRouteAction(repository, 29);
      composer.j0(backAction);
    }
    D3.a_2 action0 = (D3.a_2)backAction;
    composer.q(false);
    AppScreens.agentOverviewScreen(this.agentHost, action0, composer, 0);
    return q3.y_2.a;
  }
}
