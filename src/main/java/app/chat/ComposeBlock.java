/*
 * Composable content lambda that redraws one of two session tool views from the captured state,
 * actions, callback and modifier. Variant 0 draws through WebViewUtils.renderPanel, and any other
 * variant draws through WebViewUtils.renderPreview. The composer arrives as the first argument.
 */
package app.chat;

import app.webview.WebViewUtils;
import functions.Action0;
import functions.Function2;
import modifiers.Modifier;
import result.UnitValue;
import runtime.Composer;
import runtime.ComposerUtils;

public final class ComposeBlock implements Function2 {
    public final int variant;
    public final SessionToolsUiState uiState;
    public final SessionToolsActions actions;
    public final Action0 action;
    public final Modifier modifier;
    public final int changed;

    public ComposeBlock(SessionToolsUiState uiState, SessionToolsActions actions, Action0 action, Modifier modifier,
            int changed, int variant) {
        this.variant = variant;
        this.uiState = uiState;
        this.actions = actions;
        this.action = action;
        this.modifier = modifier;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        switch (variant) {
            case 0:
                {
                    Composer composer = (Composer) o;
                    ((Integer) o1).intValue();
                    // The stored flags from the first call are reused with bit 0 forced on, and
                    // then passed through ComposerUtils.updateChangedFlags. For example, a stored
                    // 6 becomes 7 before that call.
                    int updatedChanged = ComposerUtils.updateChangedFlags(changed | 1);
                    WebViewUtils.renderPanel(uiState, actions, action, modifier, composer, updatedChanged);
                    return UnitValue.value;
                }
            default:
                {
                    Composer composer = (Composer) o;
                    ((Integer) o1).intValue();
                    // Same flag handling as variant 0.
                    int updatedChanged = ComposerUtils.updateChangedFlags(changed | 1);
                    WebViewUtils.renderPreview(uiState, actions, action, modifier, composer, updatedChanged);
                    return UnitValue.value;
                }
        }
    }
}
