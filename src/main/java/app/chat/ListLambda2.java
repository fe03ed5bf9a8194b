/*
 * Captures a list, an action, a modifier and flags, and on invoke hands them with the composer to
 * ItemListContent.renderItems. kind is stored and switched on, but all three branches, the default
 * included, make the identical call, so any kind value gives the same result.
 */
package app.chat;

import java.util.List;

public final class ListLambda2 implements D3.e_2 {
    public final int kind;
    public final List $sessions;
    public final int $changed;
    public final D3.a_2 $loading;
    public final d0.q_2 $modifier;

    /**
     * Note the order: list, action, modifier, flags, then kind last. Flags and kind are both ints,
     * so a swap compiles.
     */
    public ListLambda2(List list, D3.a_2 action0, d0.q_2 modifier, int i, int kind) {
        this.kind = kind;
        this.$sessions = list;
        this.$loading = action0;
        this.$modifier = modifier;
        this.$changed = i;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        int kind = this.kind;
        R.q_2 composer = (R.q_2) p1;
        ((Integer) p2).getClass();
        switch (kind) {
            case 0:
                int updatedFlags = R.d_2.g0(this.$changed | 1);
                D3.a_2 action0 = this.$loading;
                d0.q_2 modifier = this.$modifier;
                chatitems.ItemListContent.renderItems(this.$sessions, action0, modifier, composer, updatedFlags);
                return q3.y_2.a;
            case 1:
                int updatedFlags2 = R.d_2.g0(this.$changed | 1);
                D3.a_2 action02 = this.$loading;
                d0.q_2 modifier2 = this.$modifier;
                chatitems.ItemListContent.renderItems(this.$sessions, action02, modifier2, composer, updatedFlags2);
                return q3.y_2.a;
            default:
                int updatedFlags3 = R.d_2.g0(this.$changed | 1);
                D3.a_2 action03 = this.$loading;
                d0.q_2 modifier3 = this.$modifier;
                chatitems.ItemListContent.renderItems(this.$sessions, action03, modifier3, composer, updatedFlags3);
                return q3.y_2.a;
        }
    }
}
