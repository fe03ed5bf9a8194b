/*
 * Composable lambda that redraws one model row through AppIcons.renderModel. It passes the model,
 * its selected and enabled flags and the two actions exactly as they were captured.
 */
package app.chat;

import app.runtime.AppIcons;
import com.dalvaro.andcode.core.api.OpenCodeModel;
import functions.Action0;
import functions.Function2;
import result.UnitValue;
import runtime.Composer;
import runtime.ComposerUtils;

public final class ModelScreen implements Function2 {
    public final OpenCodeModel model;
    public final boolean selected;
    public final boolean enabled;
    public final Action0 primaryAction;
    public final Action0 secondaryAction;
    public final int changed;

    public ModelScreen(OpenCodeModel model, boolean selected, boolean enabled, Action0 primaryAction,
            Action0 secondaryAction, int changed) {
        this.model = model;
        this.selected = selected;
        this.enabled = enabled;
        this.primaryAction = primaryAction;
        this.secondaryAction = secondaryAction;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        Composer composer = (Composer) o;
        ((Integer) o1).intValue();
        // The composer comes from the first argument. The captured changed value gets bit 0 set
        // before updateChangedFlags, so a stored 2 becomes 3.
        int updatedChanged = ComposerUtils.updateChangedFlags(changed | 1);
        AppIcons.renderModel(model, selected, enabled, primaryAction, secondaryAction, composer, updatedChanged);
        return UnitValue.value;
    }
}
