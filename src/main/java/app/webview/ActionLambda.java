/*
 * Adapts one of seven composable calls to a two-argument function. invoke receives a composer and
 * a flags value, picks a branch by mode, casts the stored payload and handler to the types that
 * branch's callee expects, and returns the unit instance. Four constructors fill the same five
 * fields in different argument orders, and two of them fix the mode. The mode and the field types
 * must agree, or a cast in invoke throws ClassCastException. The second invoke argument is only
 * checked and is never forwarded.
 */
package app.webview;

import app.settings3.AgentScreen;
import app.settings3.AppHelpers;
import app.settings3.ClaudeScreens;
import app.settings3.GitHubRepo;
import app.navigation.AppScreenKt;
import app.navigation.ChatMenuActions;

/* Composable lambda helper: ActionLambda */
public final class ActionLambda implements functions.Function2 {
    /**
     * Selects the branch in invoke. Values 0 to 5 have their own cases, and any other value,
     * including the 6 set by the text constructor, reaches the default branch.
     */
    public final int mode;
    public final boolean flag;
    public final Object payload;
    public final Object handler;
    /**
     * Forwarded with its lowest bit set and then passed through updateChangedFlags; for example, a
     * stored 4 becomes 5, while a stored 5 stays 5.
     */
    public final int changed;

    public ActionLambda(int changed, int mode, Object payload, Object handler, boolean flag) {
        this.mode = mode;
        this.flag = flag;
        this.payload = payload;
        this.handler = handler;
        this.changed = changed;
    }

    public ActionLambda(Object handler, boolean flag, functions.Action0 action, int changed, int mode) {
        this.mode = mode;
        this.handler = handler;
        this.flag = flag;
        this.payload = action;
        this.changed = changed;
    }

    /**
     * Fixes mode 6, so invoke takes the default branch and passes the text, flag and modifier on
     * to showDimmedText.
     */
    public ActionLambda(String text, boolean flag, layout.Modifier modifier, int changed) {
        this.mode = 6;
        this.payload = text;
        this.flag = flag;
        this.handler = modifier;
        this.changed = changed;
    }

    /**
     * Fixes mode 4, which sends the menu actions as handler and the action as payload to
     * renderBadge.
     */
    public ActionLambda(boolean flag, ChatMenuActions chatMenuActions, functions.Action0 action, int changed) {
        this.mode = 4;
        this.flag = flag;
        this.handler = chatMenuActions;
        this.payload = action;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        result.UnitValue unitValue = result.UnitValue.INSTANCE;
        switch (this.mode) {
            case 0:
                runtime.Composer composer = (runtime.Composer) obj;
                // getClass on the flags argument throws NullPointerException when it is null.
                // Modes 0, 5 and the default use this check; the other modes cast the argument to
                // Number instead and discard the value.
                obj2.getClass();
                WebViewComposables.renderWebViewAction(runtime.ComposerUtils.updateChangedFlags(this.changed | 1), (functions.Action0) this.payload, composer, (layout.Modifier) this.handler, this.flag);
                return unitValue;
            case 1:
                runtime.Composer composer2 = (runtime.Composer) obj;
                ((Number) obj2).intValue();
                WebViewComposables.renderWebViewLink(this.flag, (String) this.payload, (functions.Callback1) this.handler, composer2, runtime.ComposerUtils.updateChangedFlags(this.changed | 1));
                return unitValue;
            case 2:
                runtime.Composer composer3 = (runtime.Composer) obj;
                ((Number) obj2).intValue();
                AgentScreen.renderAgentSection(this.flag, (functions.Action0) this.payload, (functions.Function2) this.handler, composer3, runtime.ComposerUtils.updateChangedFlags(this.changed | 1));
                return unitValue;
            case 3:
                runtime.Composer composer4 = (runtime.Composer) obj;
                ((Number) obj2).intValue();
                AppScreenKt.ScrimOverlay((GitHubRepo) this.handler, this.flag, (functions.Action0) this.payload, composer4, runtime.ComposerUtils.updateChangedFlags(this.changed | 1));
                return unitValue;
            case 4:
                runtime.Composer composer5 = (runtime.Composer) obj;
                ((Number) obj2).intValue();
                ClaudeScreens.renderBadge(this.flag, (ChatMenuActions) this.handler, (functions.Action0) this.payload, composer5, runtime.ComposerUtils.updateChangedFlags(this.changed | 1));
                return unitValue;
            case 5:
                obj2.getClass();
                ClaudeScreens.renderToggleRow((String) this.handler, this.flag, (functions.Action0) this.payload, (runtime.Composer) obj, runtime.ComposerUtils.updateChangedFlags(this.changed | 1));
                return unitValue;
            default:
                obj2.getClass();
                AppHelpers.showDimmedText((String) this.payload, this.flag, (layout.Modifier) this.handler, (runtime.Composer) obj, runtime.ComposerUtils.updateChangedFlags(this.changed | 1));
                return unitValue;
        }
    }
}
