/*
 * Runs a stored follow-up action; in mode 0 it hides the agent view first.
 */
package app.webview;

import java.io.File;

import app.chat.StringRes;

public final class ResetAndInvokeAction implements kotlin.jvm.functions.Function0<kotlin.Unit> {
    public final int mode;
    public final kotlin.jvm.functions.Function0<kotlin.Unit> next;

    public ResetAndInvokeAction(int mode, kotlin.jvm.functions.Function0<kotlin.Unit> next) {
        this.mode = mode;
        this.next = next;
    }

    @Override
    public final kotlin.Unit invoke() {
        kotlin.Unit unitValue = kotlin.Unit.INSTANCE;
        kotlin.jvm.functions.Function0<kotlin.Unit> action0 = this.next;
        // Mode 0 repeats the visible-agent branch of AgentState.handBack: it logs agentFile, hides
        // the view and clears agentFile before next runs, so next already sees the view hidden.
        // Unlike handBack, it leaves pendingFileState untouched. Every other mode only invokes
        // next.
        switch (this.mode) {
            case 0:
                AgentState agentState = AgentState.INSTANCE;
                if (((Boolean) AgentState.agentVisibleState.getValue()).booleanValue()) {
                    File file = AgentState.agentFile;
                    if (file != null) {
                        StringRes.logFileEvent(file, "agent");
                    }
                    AgentState.setAgentVisible(false);
                    AgentState.agentFile = null;
                }
                // next is invoked even when the agent view was already hidden.
                action0.invoke();
                return unitValue;
            case 1:
                action0.invoke();
                return unitValue;
            case 2:
                action0.invoke();
                return unitValue;
            default:
                action0.invoke();
                return unitValue;
        }
    }
}
