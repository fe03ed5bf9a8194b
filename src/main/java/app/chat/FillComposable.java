/*
 * Lays out a FillElement container via O.Q2_2.h whose content is a ResourceTextComposable. $style
 * becomes that composable's $filterIcon and $onSendClick becomes its $enabled, which picks its
 * icon and text.
 */
package app.chat;

import androidx.compose.foundation.layout.FillElement;

public final class FillComposable implements D3.e_2 {
    public final D3.a_2 $textStyle;
    public final boolean $onSendClick;
    public final long $style;

    /**
     * The long j goes to $style, and the action goes to $textStyle, which is passed as the first
     * argument of O.Q2_2.h.
     */
    public FillComposable(long j, D3.a_2 action0, boolean z) {
        this.$textStyle = action0;
        this.$onSendClick = z;
        this.$style = j;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        R.q_2 composer = (R.q_2) p1;
        if ((((Number) p2).intValue() & 3) == 2 && composer.E()) {
            composer.T();
        } else {
            FillElement fillElement = androidx.compose.foundation.layout.c_2.c;
            boolean z = this.$onSendClick;
            O.Q2_2.h(this.$textStyle, fillElement, false, null, null, Z.g_2.b(2142407864, new ResourceTextComposable(this.$style, z), composer), composer, 196656, 28);
        }
        return q3.y_2.a;
    }
}
