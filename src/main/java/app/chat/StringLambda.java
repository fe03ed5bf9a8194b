/*
 * Forwards a String, a long and flags to FolderState.renderTimedString on invoke, setting bit 0 of
 * the flags first.
 */
package app.chat;

public final class StringLambda implements D3.e_2 {
    public final long $errorMessage;
    public final String $infoMessage;
    public final int $changed;

    /**
     * The constructor order is flags, string, long. The string goes to $infoMessage and the long
     * to $errorMessage, and they are passed on in that order.
     */
    public StringLambda(int i, String str, long j) {
        this.$infoMessage = str;
        this.$errorMessage = j;
        this.$changed = i;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        R.q_2 composer = (R.q_2) p1;
        ((Integer) p2).intValue();
        int updatedFlags = R.d_2.g0(this.$changed | 1);
        FolderState.renderTimedString(this.$infoMessage, this.$errorMessage, composer, updatedFlags);
        return q3.y_2.a;
    }
}
