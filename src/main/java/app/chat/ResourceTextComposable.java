/*
 * Draws an icon with a text label through O.E2_2.b. $enabled picks stopIcon and resource
 * 2131756235 when true, or startIcon and 2131756347 when false. $filterIcon is passed as the
 * fourth argument, and the modifier comes from c_2.n applied to d0.n_2.b with 21.
 */
package app.chat;

public final class ResourceTextComposable implements D3.e_2 {
    public final boolean $enabled;
    public final long $filterIcon;

    public ResourceTextComposable(long j, boolean z) {
        this.$enabled = z;
        this.$filterIcon = j;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        R.q_2 composer = (R.q_2) p1;
        if ((((Number) p2).intValue() & 3) == 2 && composer.E()) {
            composer.T();
        } else {
            O.E2_2.b(this.$enabled ? andcode.support.AndCodeUtils.stopIcon() : MessageSet.startIcon(), MessageSet.stringResource(this.$enabled ? 2131756235 : 2131756347, composer), androidx.compose.foundation.layout.c_2.n(d0.n_2.b, 21), this.$filterIcon, composer, 384, 0);
        }
        return q3.y_2.a;
    }
}
