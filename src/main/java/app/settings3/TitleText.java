/*
 * Shows one line of text whose string resource depends on a flag of CustomProviderDialog. Kind 0
 * picks between two ids using isEditing, and every other kind picks between two ids using
 * hasStoredApiKey. The resolved string goes to b6.b, and the remaining arguments are the same
 * fixed values in both branches.
 */
package app.settings3;

import D3.e_2;
import O.b6;
import R.q_2;
import app.chat.StringRes;
import q3.y_2;

public final class TitleText implements e_2 {
    public final int kind;
    public final CustomProviderDialog state;

    public TitleText(CustomProviderDialog state, int kind) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public Object invoke(Object applier, Object resolver) {
        switch (this.kind) {
            case 0: {
                q_2 c = (q_2) applier;
                int rc = ((Number) resolver).intValue();
                // As in the other content classes here, the text is produced unless the low two
                // bits of rc are 2 and c.E() is true.
                if ((rc & 3) != 2 || !c.E()) {
                    CustomProviderDialog s = this.state;
                    // The flag is read from state on each invoke, not at construction. A later
                    // change to isEditing selects the other id on the next call.
                    int resId = s.isEditing ? 2131755897 : 2131755863;
                    String txt = StringRes.stringResource(resId, c);
                    b6.b(txt, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, c, 0, 0, 131070);
                } else c.T();
                return y_2.a;
            }
            default: {
                q_2 c = (q_2) applier;
                int rc = ((Number) resolver).intValue();
                if ((rc & 3) != 2 || !c.E()) {
                    CustomProviderDialog s = this.state;
                    int resId = s.hasStoredApiKey ? 2131755877 : 2131755876;
                    String txt = StringRes.stringResource(resId, c);
                    b6.b(txt, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, c, 0, 0, 131070);
                } else c.T();
                return y_2.a;
            }
        }
    }
}
