/*
 * Holds arguments for one of two calls and makes that call when invoke runs. Kind 0, set by the
 * RateLimitGroup constructor, calls renderRateGroup. Kind 1, set by the other constructor, calls
 * renderAgentScreen with the two booleans first and the action last.
 */
package app.chat;

public final class FlagLambda implements D3.e_2 {
    public final int kind;
    public final boolean $enabled;
    public final boolean $onNavigateToSettings;
    /**
     * $state holds the RateLimitGroup for kind 0 and the D3.a_2 action for kind 1, and the cast in
     * invoke relies on that pairing.
     */
    public final Object $state;
    public final int $changed;

    public FlagLambda(app.agent.status.RateLimitGroup rateLimitGroup, boolean z, boolean z2, int i) {
        this.kind = 0;
        this.$state = rateLimitGroup;
        this.$enabled = z;
        this.$onNavigateToSettings = z2;
        this.$changed = i;
    }

    public FlagLambda(boolean z, boolean z2, D3.a_2 action0, int i) {
        this.kind = 1;
        this.$enabled = z;
        this.$onNavigateToSettings = z2;
        this.$state = action0;
        this.$changed = i;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        int kind = this.kind;
        R.q_2 composer = (R.q_2) p1;
        ((Integer) p2).intValue();
        switch (kind) {
            case 0:
                // With $changed at 0, the flags passed on are R.d_2.g0(1); bit 0 is always set
                // before the call.
                int updatedFlags = R.d_2.g0(this.$changed | 1);
                app.settings2.ModelKeys.renderRateGroup((app.agent.status.RateLimitGroup) this.$state, this.$enabled, this.$onNavigateToSettings, composer, updatedFlags);
                return q3.y_2.a;
            default:
                int updatedFlags2 = R.d_2.g0(this.$changed | 1);
                app.settings3.AgentScreen.renderAgentScreen(this.$enabled, this.$onNavigateToSettings, (D3.a_2) this.$state, composer, updatedFlags2);
                return q3.y_2.a;
        }
    }
}
