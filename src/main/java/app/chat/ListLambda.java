/*
 * Renders a stored list through ItemListContent.renderItemList with flags derived from the stored
 * changed value. The kind field is kept, but both branches make the same call.
 */
package app.chat;

import java.util.List;
import app.items.ItemListContent;

public final class ListLambda implements D3.e_2 {
    public final List items;
    public final int changed;
    public final int kind;

    public ListLambda(int changed, int kind, List items) {
        this.kind = kind;
        this.items = items;
        // The list is kept as given, so renderItemList sees any later changes the owner makes to
        // it.
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        int kind = this.kind;
        R.q_2 composer = (R.q_2) composerArg;
        ((Integer) changedArg).intValue();
        switch (kind) {
            case 0:
                // Bit 0 is forced on. For example, changed 2 becomes 3 before R.d_2.g0.
                int listFlags = R.d_2.g0(this.changed | 1);
                ItemListContent.renderItemList(this.items, composer, listFlags);
                return q3.y_2.a;
            default:
                int otherListFlags = R.d_2.g0(this.changed | 1);
                ItemListContent.renderItemList(this.items, composer, otherListFlags);
                return q3.y_2.a;
        }
    }
}
