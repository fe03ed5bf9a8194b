package app.voice;

import app.agent.status.AgentId;
import app.agent.status.PermissionMode;
import app.settings3.AssetConfig;
import app.terminal.TerminalKey;

/**
 * This zero-argument action calls the callback with a value chosen by actionKind, so one class
 * serves many buttons. The callback must accept the type its kind sends.
 */
public final class ActionCallback implements D3.a_2 {
 public final int actionKind;
 public final D3.c_2 callback;

 public ActionCallback(int actionKind, D3.c_2 callback) {
  this.actionKind = actionKind;
  this.callback = callback;
 }

 @Override
 public final Object invoke() {
  switch (this.actionKind) {
   // Kinds 0 to 2 send a PermissionMode.
   case 0:
    D3.c_2 callback = this.callback;
    PermissionMode value$iv = PermissionMode.REJECT;
    callback.invoke(value$iv);
    return q3.y_2.a;
   case 1:
    D3.c_2 callback2 = this.callback;
    PermissionMode value$iv2 = PermissionMode.ONCE;
    callback2.invoke(value$iv2);
    return q3.y_2.a;
   case 2:
    D3.c_2 callback3 = this.callback;
    PermissionMode value$iv3 = PermissionMode.ALWAYS;
    callback3.invoke(value$iv3);
    return q3.y_2.a;
   // Kinds 3 to 6 send an AgentId.
   case 3:
    D3.c_2 callback4 = this.callback;
    AgentId value$iv4 = AgentId.OPEN_CODE;
    callback4.invoke(value$iv4);
    return q3.y_2.a;
   case 4:
    D3.c_2 callback5 = this.callback;
    AgentId value$iv5 = AgentId.CLAUDE_CODE;
    callback5.invoke(value$iv5);
    return q3.y_2.a;
   case 5:
    D3.c_2 callback6 = this.callback;
    AgentId value$iv6 = AgentId.ANTIGRAVITY;
    callback6.invoke(value$iv6);
    return q3.y_2.a;
   case 6:
    D3.c_2 callback7 = this.callback;
    AgentId value$iv7 = AgentId.CODEX;
    callback7.invoke(value$iv7);
    return q3.y_2.a;
   // Kinds 7 and 8 send a Boolean.
   case 7:
    D3.c_2 callback8 = this.callback;
    Boolean value$iv8 = Boolean.TRUE;
    callback8.invoke(value$iv8);
    return q3.y_2.a;
   case 8:
    D3.c_2 callback9 = this.callback;
    Boolean value$iv9 = Boolean.FALSE;
    callback9.invoke(value$iv9);
    return q3.y_2.a;
   // Kinds 9 to 15 send an AssetConfig.
   case 9:
    D3.c_2 callback10 = this.callback;
    AssetConfig value$iv10 = AssetConfig.PRIVACY_POLICY;
    callback10.invoke(value$iv10);
    return q3.y_2.a;
   case 10:
    D3.c_2 callback11 = this.callback;
    AssetConfig value$iv11 = AssetConfig.TERMS_OF_USE;
    callback11.invoke(value$iv11);
    return q3.y_2.a;
   case 11:
    D3.c_2 callback12 = this.callback;
    AssetConfig value$iv12 = AssetConfig.THIRD_PARTY_SERVICES;
    callback12.invoke(value$iv12);
    return q3.y_2.a;
   case 12:
    D3.c_2 callback13 = this.callback;
    AssetConfig value$iv13 = AssetConfig.OSS_LICENSES;
    callback13.invoke(value$iv13);
    return q3.y_2.a;
   case 13:
    D3.c_2 callback14 = this.callback;
    AssetConfig value$iv14 = AssetConfig.NOTICE_AGGREGATE;
    callback14.invoke(value$iv14);
    return q3.y_2.a;
   case 14:
    D3.c_2 callback15 = this.callback;
    AssetConfig value$iv15 = AssetConfig.TRADEMARKS;
    callback15.invoke(value$iv15);
    return q3.y_2.a;
   case 15:
    D3.c_2 callback16 = this.callback;
    AssetConfig value$iv16 = AssetConfig.AUTH_DATA_FLOW;
    callback16.invoke(value$iv16);
    return q3.y_2.a;
   // Kind 16 sends null, so its callback must accept a null argument.
   case 16:
    D3.c_2 callback17 = this.callback;
    callback17.invoke((Object)null);
    return q3.y_2.a;
   // Kinds 17 to 24 send a TerminalKey.
   case 17:
    D3.c_2 callback18 = this.callback;
    TerminalKey value$iv17 = TerminalKey.ESCAPE;
    callback18.invoke(value$iv17);
    return q3.y_2.a;
   case 18:
    D3.c_2 callback19 = this.callback;
    TerminalKey value$iv18 = TerminalKey.TAB;
    callback19.invoke(value$iv18);
    return q3.y_2.a;
   case 19:
    D3.c_2 callback20 = this.callback;
    TerminalKey value$iv19 = TerminalKey.CTRL_C;
    callback20.invoke(value$iv19);
    return q3.y_2.a;
   case 20:
    D3.c_2 callback21 = this.callback;
    TerminalKey value$iv20 = TerminalKey.CTRL_D;
    callback21.invoke(value$iv20);
    return q3.y_2.a;
   case 21:
    D3.c_2 callback22 = this.callback;
    TerminalKey value$iv21 = TerminalKey.LEFT;
    callback22.invoke(value$iv21);
    return q3.y_2.a;
   case 22:
    D3.c_2 callback23 = this.callback;
    TerminalKey value$iv22 = TerminalKey.UP;
    callback23.invoke(value$iv22);
    return q3.y_2.a;
   case 23:
    D3.c_2 callback24 = this.callback;
    TerminalKey value$iv23 = TerminalKey.DOWN;
    callback24.invoke(value$iv23);
    return q3.y_2.a;
   case 24:
    D3.c_2 callback25 = this.callback;
    TerminalKey value$iv24 = TerminalKey.RIGHT;
    callback25.invoke(value$iv24);
    return q3.y_2.a;
   // Kinds 25 to 27 send fixed string keys.
   case 25:
    D3.c_2 callback26 = this.callback;
    callback26.invoke("pinned");
    return q3.y_2.a;
   case 26:
    D3.c_2 callback27 = this.callback;
    callback27.invoke("projects");
    return q3.y_2.a;
   case 27:
    D3.c_2 callback28 = this.callback;
    callback28.invoke("schedules");
    return q3.y_2.a;
   // Every unmatched kind lands here, including negative values and anything above 27, and sends
   // "settings".
   default:
    D3.c_2 callback29 = this.callback;
    callback29.invoke("settings");
    return q3.y_2.a;
  }
 }
}
