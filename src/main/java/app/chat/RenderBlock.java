/*
 * Composable lambda that redraws one of three views from two flags, a target and a callback.
 * Variant 0 draws a session row through AppIcons.renderSession, variant 1 draws a details panel
 * through DetailPanels.showDetailsPanel, and variant 2 draws an agent view through
 * AgentScreen.renderAgent. The constructor chosen fixes the variant, and with it the real types
 * behind the shared target and callback fields, which invoke casts back.
 */
package app.chat;

import app.agent.status.Installing;
import app.agent.status.SessionClient;
import app.runtime.AppIcons;
import app.settings3.AgentScreen;
import functions.Action0;
import functions.Callback1;
import functions.Function2;
import panels.DetailPanels;
import result.FunctionMarker;
import result.UnitValue;
import runtime.Composer;
import runtime.ComposerUtils;

public final class RenderBlock implements Function2 {
    public final int variant;
    /**
     * Holds a SessionClient for variant 0, an Installing for variant 1, and an Action0 for variant
     * 2.
     */
    public final Object target;
    public final boolean firstFlag;
    public final boolean secondFlag;
    /**
     * Typed as FunctionMarker so one field can hold either the Action0 or the Callback1 that the
     * constructors receive.
     */
    public final FunctionMarker callback;
    public final int changed;

    /**
     * Sets variant 0, the session row.
     */
    public RenderBlock(SessionClient target, boolean firstFlag, boolean secondFlag, Action0 callback, int changed) {
        this.variant = 0;
        this.target = target;
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
        this.callback = callback;
        this.changed = changed;
    }

    /**
     * Sets variant 2, where callback and target are both Action0 values and reach renderAgent in
     * that order.
     */
    public RenderBlock(boolean firstFlag, boolean secondFlag, Action0 callback, Action0 target, int changed) {
        this.variant = 2;
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
        this.callback = callback;
        this.target = target;
        this.changed = changed;
    }

    /**
     * Sets variant 1, the details panel, with an Installing target and a Callback1.
     */
    public RenderBlock(boolean firstFlag, boolean secondFlag, Installing target, Callback1 callback, int changed) {
        this.variant = 1;
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
        this.target = target;
        this.callback = callback;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        // variant and the fields are final and are set together only in the constructors, so every
        // cast below matches what was stored.
        switch (variant) {
            case 0:
                {
                    Composer composer = (Composer) o;
                    ((Integer) o1).intValue();
                    int updatedChanged = ComposerUtils.updateChangedFlags(changed | 1);
                    AppIcons.renderSession((SessionClient) target, firstFlag, secondFlag, (Action0) callback, composer,
                            updatedChanged);
                    return UnitValue.value;
                }
            case 1:
                {
                    Composer composer = (Composer) o;
                    ((Integer) o1).intValue();
                    int updatedChanged = ComposerUtils.updateChangedFlags(changed | 1);
                    DetailPanels.showDetailsPanel(firstFlag, secondFlag, (Installing) target, (Callback1) callback,
                            composer, updatedChanged);
                    return UnitValue.value;
                }
            // This branch handles variant 2, the only other value a constructor sets.
            default:
                {
                    Composer composer = (Composer) o;
                    ((Integer) o1).intValue();
                    int updatedChanged = ComposerUtils.updateChangedFlags(changed | 1);
                    AgentScreen.renderAgent(firstFlag, secondFlag, (Action0) callback, (Action0) target, composer,
                            updatedChanged);
                    return UnitValue.value;
                }
        }
    }
}
