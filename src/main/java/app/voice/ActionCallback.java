/*
 * Binds a one-argument callback to a fixed value picked by an integer code, so it can be run as a
 * no-argument action. The constructor stores the code and the callback. Each invoke() picks one
 * constant by actionKind, passes it to the callback and returns Unit.INSTANCE. The callback is an
 * untyped Function1, so nothing checks that its parameter type matches the value its code picks.
 */
package app.voice;

import app.agent.status.AgentId;
import app.agent.status.PermissionMode;
import app.settings3.AssetConfig;
import app.terminal.TerminalKey;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Both fields are final, so invoking the same instance again always passes the same value to the
 * same callback.
 */
public final class ActionCallback implements Function0 {
 /**
  * Picks the value passed on invoke: 0–2 permission modes, 3–6 agent ids, 7–8 booleans, 9–15 asset
  * configs, 16 null, 17–24 terminal keys, and 25–27 or any other code a fixed string.
  */
 public final int actionKind;
 public final Function1 callback;

 public ActionCallback(int actionKind, Function1 callback) {
  this.actionKind = actionKind;
  this.callback = callback;
 }

 @Override
 public final Object invoke() {
  // Example: actionKind 19 passes TerminalKey.CTRL_C; 7 passes Boolean.TRUE and 8 passes
  // Boolean.FALSE.
  switch (this.actionKind) {
   case 0:
    Function1 callback = this.callback;
    PermissionMode value$iv = PermissionMode.REJECT;
    callback.invoke(value$iv);
    return Unit.INSTANCE;
   case 1:
    Function1 callback2 = this.callback;
    PermissionMode value$iv2 = PermissionMode.ONCE;
    callback2.invoke(value$iv2);
    return Unit.INSTANCE;
   case 2:
    Function1 callback3 = this.callback;
    PermissionMode value$iv3 = PermissionMode.ALWAYS;
    callback3.invoke(value$iv3);
    return Unit.INSTANCE;
   case 3:
    Function1 callback4 = this.callback;
    AgentId value$iv4 = AgentId.OPEN_CODE;
    callback4.invoke(value$iv4);
    return Unit.INSTANCE;
   case 4:
    Function1 callback5 = this.callback;
    AgentId value$iv5 = AgentId.CLAUDE_CODE;
    callback5.invoke(value$iv5);
    return Unit.INSTANCE;
   case 5:
    Function1 callback6 = this.callback;
    AgentId value$iv6 = AgentId.ANTIGRAVITY;
    callback6.invoke(value$iv6);
    return Unit.INSTANCE;
   case 6:
    Function1 callback7 = this.callback;
    AgentId value$iv7 = AgentId.CODEX;
    callback7.invoke(value$iv7);
    return Unit.INSTANCE;
   case 7:
    Function1 callback8 = this.callback;
    Boolean value$iv8 = Boolean.TRUE;
    callback8.invoke(value$iv8);
    return Unit.INSTANCE;
   case 8:
    Function1 callback9 = this.callback;
    Boolean value$iv9 = Boolean.FALSE;
    callback9.invoke(value$iv9);
    return Unit.INSTANCE;
   case 9:
    Function1 callback10 = this.callback;
    AssetConfig value$iv10 = AssetConfig.PRIVACY_POLICY;
    callback10.invoke(value$iv10);
    return Unit.INSTANCE;
   case 10:
    Function1 callback11 = this.callback;
    AssetConfig value$iv11 = AssetConfig.TERMS_OF_USE;
    callback11.invoke(value$iv11);
    return Unit.INSTANCE;
   case 11:
    Function1 callback12 = this.callback;
    AssetConfig value$iv12 = AssetConfig.THIRD_PARTY_SERVICES;
    callback12.invoke(value$iv12);
    return Unit.INSTANCE;
   case 12:
    Function1 callback13 = this.callback;
    AssetConfig value$iv13 = AssetConfig.OSS_LICENSES;
    callback13.invoke(value$iv13);
    return Unit.INSTANCE;
   case 13:
    Function1 callback14 = this.callback;
    AssetConfig value$iv14 = AssetConfig.NOTICE_AGGREGATE;
    callback14.invoke(value$iv14);
    return Unit.INSTANCE;
   case 14:
    Function1 callback15 = this.callback;
    AssetConfig value$iv15 = AssetConfig.TRADEMARKS;
    callback15.invoke(value$iv15);
    return Unit.INSTANCE;
   case 15:
    Function1 callback16 = this.callback;
    AssetConfig value$iv16 = AssetConfig.AUTH_DATA_FLOW;
    callback16.invoke(value$iv16);
    return Unit.INSTANCE;
   // Code 16 is the only case that passes null, so a callback bound to it must accept a null
   // argument.
   case 16:
    Function1 callback17 = this.callback;
    callback17.invoke((Object)null);
    return Unit.INSTANCE;
   case 17:
    Function1 callback18 = this.callback;
    TerminalKey value$iv17 = TerminalKey.ESCAPE;
    callback18.invoke(value$iv17);
    return Unit.INSTANCE;
   case 18:
    Function1 callback19 = this.callback;
    TerminalKey value$iv18 = TerminalKey.TAB;
    callback19.invoke(value$iv18);
    return Unit.INSTANCE;
   case 19:
    Function1 callback20 = this.callback;
    TerminalKey value$iv19 = TerminalKey.CTRL_C;
    callback20.invoke(value$iv19);
    return Unit.INSTANCE;
   case 20:
    Function1 callback21 = this.callback;
    TerminalKey value$iv20 = TerminalKey.CTRL_D;
    callback21.invoke(value$iv20);
    return Unit.INSTANCE;
   case 21:
    Function1 callback22 = this.callback;
    TerminalKey value$iv21 = TerminalKey.LEFT;
    callback22.invoke(value$iv21);
    return Unit.INSTANCE;
   case 22:
    Function1 callback23 = this.callback;
    TerminalKey value$iv22 = TerminalKey.UP;
    callback23.invoke(value$iv22);
    return Unit.INSTANCE;
   case 23:
    Function1 callback24 = this.callback;
    TerminalKey value$iv23 = TerminalKey.DOWN;
    callback24.invoke(value$iv23);
    return Unit.INSTANCE;
   case 24:
    Function1 callback25 = this.callback;
    TerminalKey value$iv24 = TerminalKey.RIGHT;
    callback25.invoke(value$iv24);
    return Unit.INSTANCE;
   // Codes 25–27 pass plain strings, not enum constants.
   case 25:
    Function1 callback26 = this.callback;
    callback26.invoke("pinned");
    return Unit.INSTANCE;
   case 26:
    Function1 callback27 = this.callback;
    callback27.invoke("projects");
    return Unit.INSTANCE;
   case 27:
    Function1 callback28 = this.callback;
    callback28.invoke("schedules");
    return Unit.INSTANCE;
   // The default catches 28 and every unlisted code, negatives included, so an out-of-range code
   // passes "settings" and does not fail.
   default:
    Function1 callback29 = this.callback;
    callback29.invoke("settings");
    return Unit.INSTANCE;
  }
 }
}
