/*
 * Stores an object, a boolean and flags, and on invoke calls one of three functions picked by
 * kind: renderReasoning for 0, renderSubtitle for 1, and showVoiceLevelBars for any other value.
 */
package app.chat;

public final class ToggleLambda2 implements D3.e_2 {
    public final int kind;
    public final boolean $enabled;
    /**
     * $state must be a ReasoningPart for kind 0, a String for kind 1, and a d0.q_2 modifier for
     * any other kind.
     */
    public final Object $state;
    public final int $changed;

    public ToggleLambda2(Object obj, boolean z, int i, int kind) {
        this.kind = kind;
        this.$state = obj;
        this.$enabled = z;
        this.$changed = i;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        int kind = this.kind;
        R.q_2 composer = (R.q_2) p1;
        Integer changed = (Integer) p2;
        switch (kind) {
            case 0:
                changed.getClass();
                int updatedFlags = R.d_2.g0(this.$changed | 1);
                chatitems.ItemListContent.renderReasoning((ReasoningPart) this.$state, this.$enabled, composer, updatedFlags);
                return q3.y_2.a;
            case 1:
                changed.intValue();
                int updatedFlags2 = R.d_2.g0(this.$changed | 1);
                app.settings3.AppScreensKt.renderSubtitle((String) this.$state, this.$enabled, composer, updatedFlags2);
                return q3.y_2.a;
            default:
                changed.getClass();
                d0.q_2 modifier = (d0.q_2) this.$state;
                // The argument order differs here: the flags come first, then the composer and the
                // modifier, with the boolean last.
                app.settings3.AppScreensKt.showVoiceLevelBars(R.d_2.g0(this.$changed | 1), composer, modifier, this.$enabled);
                return q3.y_2.a;
        }
    }
}
