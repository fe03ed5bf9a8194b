/*
 * Runs a caller action and then asks SessionToolsActions.onOpenPreview to open a UrlTarget, all as
 * one Action0. Which of the two constructors is used sets the variant, and with it how a null
 * target is handled.
 */
package app.chat;

import app.webview.UrlTarget;
import functions.Action0;
import result.UnitValue;

public final class ChainedAction implements Action0 {
    public final int variant;
    public final Action0 action;
    public final SessionToolsActions actions;
    public final UrlTarget target;

    public ChainedAction(Action0 action, SessionToolsActions actions, UrlTarget target) {
        this.variant = 1;
        this.action = action;
        this.actions = actions;
        this.target = target;
    }

    /**
     * Variant 0 skips both the action and the preview call when the target is null.
     */
    public ChainedAction(UrlTarget target, Action0 action, SessionToolsActions actions) {
        this.variant = 0;
        this.target = target;
        this.action = action;
        this.actions = actions;
    }

    @Override
    public final Object invoke() {
        switch (variant) {
            case 0:
                {
                    UrlTarget target = this.target;
                    if (target != null) {
                        action.invoke();
                        actions.onOpenPreview.invoke(target);
                    }
                    return UnitValue.value;
                }
            // Variant 1 runs both calls without checking the target, so onOpenPreview can receive
            // null.
            default:
                {
                    action.invoke();
                    actions.onOpenPreview.invoke(this.target);
                    return UnitValue.value;
                }
        }
    }
}
