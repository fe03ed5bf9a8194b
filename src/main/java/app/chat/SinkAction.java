/*
 * Runs a captured action and then opens one tool from SessionToolsActions: variant 0 opens files,
 * variant 1 opens the browser, and any other value opens the terminal. The captured action runs
 * first in every branch, so its effects happen before the tool opens.
 */
package app.chat;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SinkAction implements Function0 {
    public final int variant;
    public final Function0 action;
    public final SessionToolsActions actions;

    public SinkAction(Function0 action, SessionToolsActions actions, int variant) {
        this.variant = variant;
        this.action = action;
        this.actions = actions;
    }

    @Override
    public final Object invoke() {
        switch (variant) {
            case 0:
                action.invoke();
                actions.getOnOpenFiles().invoke();
                return Unit.INSTANCE;
            case 1:
                action.invoke();
                actions.getOnOpenBrowser().invoke();
                return Unit.INSTANCE;
            default:
                action.invoke();
                actions.getOnOpenTerminal().invoke();
                return Unit.INSTANCE;
        }
    }
}
