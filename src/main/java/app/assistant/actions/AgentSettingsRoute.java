/*
 * Supplies the body of a navigation destination: the host calls invoke with the animation scope,
 * back-stack entry, composer and change flags, and the kind fixed at construction picks the
 * screen. Three branches draw AgentScreen.agentSettingsScreen for a fixed AgentId, and the fourth
 * draws AppScreens.agentOverviewScreen. Each branch keeps its callbacks in the composer's
 * remembered slots, so a recomposition reuses the objects built on the first pass instead of
 * allocating new ones.
 */
package app.assistant.actions;

import androidx.compose.animation.AnimatedContentScope;
import androidx.compose.runtime.Composer;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;
import androidx.navigation.NavBackStackEntry;
import kotlin.Unit;
import androidx.navigation.NavHostController;



import app.agent.status.AgentId;

import app.agent.status.ConnectionManager;

import app.navigation.ActionDispatcher;

import app.navigation.NavigateRouteAction;

import app.settings3.AgentScreen;

import app.settings3.AppScreens;

import app.opencode.util.CodecHelpers;

public final class AgentSettingsRoute implements Function4<AnimatedContentScope, NavBackStackEntry, Composer, Integer, Unit> {
  /**
   * Selects the branch in invoke: 0 is CLAUDE_CODE, 1 is ANTIGRAVITY and 2 is CODEX. Any other
   * value, negative ones included, selects the overview.
   */
  public final int kind;
  /**
   * Captured by every back action. A different instance on a later pass makes the back action be
   * rebuilt.
   */
  public final NavHostController appStore;
  /**
   * Handed unchanged to whichever screen is drawn. No changedInstance check watches it, so a new
   * instance does not cause any callback to be rebuilt.
   */
  public final ConnectionManager agentHost;

  /**
   * The parameter order is manager, controller, kind, which differs from the field order, so
   * callers must follow the constructor.
   */
  public AgentSettingsRoute(ConnectionManager connectionManager, NavHostController appStore, int kind) {
    this.kind=kind;
    this.agentHost = connectionManager;
    this.appStore = appStore;
  }

  // kinds 0 to 2 show one agent's screen, any other kind the agent overview
  @Override
  public final Unit invoke(AnimatedContentScope scope, NavBackStackEntry next, Composer composer, Integer flags) {
    // The method suffixes do not match the kinds: kind 0 calls invoke2 and kind 2 calls invoke0.
    switch(kind){
      case 0:
        return invoke2(scope, next, composer, flags);

      case 1:
        return invoke1(scope, next, composer, flags);

        case 2:
          return invoke0(scope, next, composer, flags);
      default:
        return invoke3(scope, next, composer, flags);
    }

  }

  /**
   * Draws the CLAUDE_CODE settings screen. Each of its two replace groups has its own constant key
   * and holds one remembered object.
   */
  public final Unit invoke2(AnimatedContentScope $this$composable, NavBackStackEntry it, Composer composer, Number changed) {
    CodecHelpers.checkTypedArgs(changed, $this$composable, "$this$composable", it, "it");
    AgentId agentId2 = AgentId.CLAUDE_CODE;
    composer.startReplaceGroup(1553708338);
    Object dispatcher = composer.rememberedValue();
    Object empty = Composer.Companion.getEmpty();
    // On the first pass rememberedValue returns the composer's empty marker, so a dispatcher is
    // built and stored. It captures no field, so no changedInstance check guards it and it lasts
    // through every later recomposition.
    if (dispatcher == empty) {
      dispatcher = new ActionDispatcher(11);
      composer.updateRememberedValue(dispatcher);
    }
    Function1 onAction = (Function1)dispatcher;
    composer.endReplaceGroup();
    composer.startReplaceGroup(1553709168);
    NavHostController repository = this.appStore;
    boolean bl = composer.changedInstance(repository);
    Object backAction = composer.rememberedValue();
    // The back action captures appStore. It is rebuilt on the first pass, or when changedInstance
    // reports a controller instance other than the one recorded last pass.
    if (bl || backAction == empty) {
      backAction = new NavigateRouteAction(repository, 26);
      composer.updateRememberedValue(backAction);
    }
    Function0 action0 = (Function0)backAction;
    composer.endReplaceGroup();
    // The trailing 432 is passed as is and is the same for all three agents.
    AgentScreen.agentSettingsScreen(this.agentHost, agentId2, onAction, action0, composer, 432);
    return Unit.INSTANCE;
  }

  /**
   * Same steps as invoke2 for ANTIGRAVITY. Only the group keys differ, along with the numbers
   * given to ActionDispatcher (12) and NavigateRouteAction (27).
   */
  public final Unit invoke1(AnimatedContentScope $this$composable, NavBackStackEntry it, Composer composer, Number changed) {
    CodecHelpers.checkTypedArgs(changed, $this$composable, "$this$composable", it, "it");
    AgentId agentId2 = AgentId.ANTIGRAVITY;
    composer.startReplaceGroup(1553718994);
    Object dispatcher = composer.rememberedValue();
    Object empty = Composer.Companion.getEmpty();
    if (dispatcher == empty) {
      dispatcher = new ActionDispatcher(12);
      composer.updateRememberedValue(dispatcher);
    }
    Function1 onAction = (Function1)dispatcher;
    composer.endReplaceGroup();
    composer.startReplaceGroup(1553719824);
    NavHostController repository = this.appStore;
    boolean bl = composer.changedInstance(repository);
    Object backAction = composer.rememberedValue();
    if (bl || backAction == empty) {
      backAction = new NavigateRouteAction(repository, 27);
      composer.updateRememberedValue(backAction);
    }
    Function0 action0 = (Function0)backAction;
    composer.endReplaceGroup();
    AgentScreen.agentSettingsScreen(this.agentHost, agentId2, onAction, action0, composer, 432);
    return Unit.INSTANCE;
  }

  /**
   * Same steps for CODEX, with dispatcher number 13 and back-action number 28.
   */
  public final Unit invoke0(AnimatedContentScope $this$composable, NavBackStackEntry it, Composer composer, Number changed) {
    CodecHelpers.checkTypedArgs(changed, $this$composable, "$this$composable", it, "it");
    AgentId agentId2 = AgentId.CODEX;
    composer.startReplaceGroup(1553729266);
    Object dispatcher = composer.rememberedValue();
    Object empty = Composer.Companion.getEmpty();
    if (dispatcher == empty) {
      dispatcher = new ActionDispatcher(13);
      composer.updateRememberedValue(dispatcher);
    }
    Function1 onAction = (Function1)dispatcher;
    composer.endReplaceGroup();
    composer.startReplaceGroup(1553730096);
    NavHostController repository = this.appStore;
    boolean bl = composer.changedInstance(repository);
    Object backAction = composer.rememberedValue();
    if (bl || backAction == empty) {
      backAction = new NavigateRouteAction(repository, 28);
      composer.updateRememberedValue(backAction);
    }
    Function0 action0 = (Function0)backAction;
    composer.endReplaceGroup();
    AgentScreen.agentSettingsScreen(this.agentHost, agentId2, onAction, action0, composer, 432);
    return Unit.INSTANCE;
  }

  /**
   * The overview needs no dispatcher, so only the back action is remembered, with number 29. The
   * screen receives flags 0.
   */
  public final Unit invoke3(AnimatedContentScope $this$composable, NavBackStackEntry it, Composer composer, Number changed) {
    CodecHelpers.checkTypedArgs(changed, $this$composable, "$this$composable", it, "it");
    composer.startReplaceGroup(1553737328);
    NavHostController repository = this.appStore;
    boolean bl = composer.changedInstance(repository);
    Object backAction = composer.rememberedValue();
    if (bl || backAction == Composer.Companion.getEmpty()) {
      backAction = new NavigateRouteAction(repository, 29);
      composer.updateRememberedValue(backAction);
    }
    Function0 action0 = (Function0)backAction;
    composer.endReplaceGroup();
    AppScreens.agentOverviewScreen(this.agentHost, action0, composer, 0);
    return Unit.INSTANCE;
  }
}
