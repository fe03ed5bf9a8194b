/*
 * Captures content, a text style, two longs and flags. On invoke it renders either a List through
 * renderTypedItems for kind 0, or a String through renderTypedText for any other kind, passing the
 * same style and longs to both.
 */
package app.chat;

import java.util.List;

public final class TypedLambda implements D3.e_2 {
    public final int kind;
    public final int $changed;
    public final long $style;
    public final Object $text;
    public final long $textStyle;
    public final L0.M $typography;

    /**
     * textStyle2 goes to $typography, j to $style and j2 to $textStyle, so $textStyle is a long,
     * not the L0.M style.
     */
    public TypedLambda(Object obj, L0.M textStyle2, long j, long j2, int i, int kind) {
        this.kind = kind;
        this.$text = obj;
        this.$typography = textStyle2;
        this.$style = j;
        this.$textStyle = j2;
        this.$changed = i;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        switch (this.kind) {
            case 0:
                R.q_2 composer = (R.q_2) p1;
                ((Integer) p2).intValue();
                int updatedFlags = R.d_2.g0(this.$changed | 1);
                FolderState.renderTypedItems((List) this.$text, this.$typography, this.$style, this.$textStyle, composer, updatedFlags);
                return q3.y_2.a;
            default:
                R.q_2 composer2 = (R.q_2) p1;
                ((Integer) p2).getClass();
                // A $text that is not a String throws ClassCastException here.
                int updatedFlags2 = R.d_2.g0(this.$changed | 1);
                long j = this.$style;
                long j2 = this.$textStyle;
                FolderState.renderTypedText((String) this.$text, this.$typography, j, j2, composer2, updatedFlags2);
                return q3.y_2.a;
        }
    }
}
