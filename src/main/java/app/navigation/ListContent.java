/*
 * Draws one or two fixed-size controls through Q2_2.h. The first always appears, using
 * onPrimaryClick and CopyCallback.content. The second appears only when items is non-empty and
 * editing is false, using onSecondaryClick and a DividerContent that carries the highlighted flag.
 */
package app.navigation;

import O.Q2_2;
import app.chat.DividerContent;
import java.util.List;

public final class ListContent implements D3.e_2 {
    public final D3.a_2 onPrimaryClick;
    public final List items;
    public final boolean editing;
    public final D3.a_2 onSecondaryClick;
    public final boolean highlighted;

    public ListContent(D3.a_2 onPrimaryClick, List items, boolean editing, D3.a_2 onSecondaryClick, boolean highlighted) {
        this.onPrimaryClick = onPrimaryClick;
        this.items = items;
        this.editing = editing;
        this.onSecondaryClick = onSecondaryClick;
        this.highlighted = highlighted;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        R.q_2 composer = (R.q_2) obj;
        // When the low two bits of the second argument equal 2 and composer.E() is true, only
        // composer.T() runs and nothing is drawn.
        if ((((Number) obj2).intValue() & 3) == 2 && composer.E()) {
            composer.T();
        } else {
            d0.n_2 companion = d0.n_2.b;
            // Both controls get their modifier from androidx.compose.foundation.layout.c_2.n with
            // this same value of 32.
            float size = 32;
            d0.q_2 primaryModifier = androidx.compose.foundation.layout.c_2.n(companion, size);
            Z.b_2 primaryContent = CopyCallback.content;
            Q2_2.h(this.onPrimaryClick, primaryModifier, false, null, null, primaryContent, composer, 196656, 28);
            if (!this.items.isEmpty() && !this.editing) {
                d0.q_2 secondaryModifier = androidx.compose.foundation.layout.c_2.n(companion, size);
                Z.b_2 secondaryContent = Z.g_2.b(-1617707709, new DividerContent(8, this.highlighted), composer);
                Q2_2.h(this.onSecondaryClick, secondaryModifier, false, null, null, secondaryContent, composer, 196656, 28);
            }
        }
        return q3.y_2.a;
    }
}
