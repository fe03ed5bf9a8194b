package app.chat;

import functions.Action0;
import result.UnitValue;

/**
 * Runs action first, then opens one tool: 0 opens files, 1 the browser, any other value the
 * terminal.
 */
public final class SinkAction implements Action0 {
    public final int variant;
    public final Action0 action;
    public final SessionToolsActions actions;

    public SinkAction(Action0 action, SessionToolsActions actions, int variant) {
        this.variant = variant;
        this.action = action;
        this.actions = actions;
    }

    @Override
    public final Object invoke() {
        switch (variant) {
            case 0:
                action.invoke();
                actions.onOpenFiles.invoke();
                return UnitValue.value;
            case 1:
                action.invoke();
                actions.onOpenBrowser.invoke();
                return UnitValue.value;
            default:
                action.invoke();
                actions.onOpenTerminal.invoke();
                return UnitValue.value;
        }
    }
}
