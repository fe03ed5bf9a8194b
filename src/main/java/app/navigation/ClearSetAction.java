package app.navigation;

import java.util.Set;

public final class ClearSetAction implements D3.a_2 {
    public final int kind;
    public final D3.c_2 callback;
    public final R.X_2 selectionState;
    public final R.X_2 flagState;

    public ClearSetAction(D3.c_2 callback, R.X_2 selectionState, R.X_2 flagState, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.selectionState = selectionState;
        this.flagState = flagState;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                R.X_2 mutableState = this.selectionState;
                // The selection is read before it is reset, so the callback gets the old set, even
                // an empty one. The flag is then cleared.
                Set set = (Set) mutableState.getValue();
                this.callback.invoke(set);
                mutableState.setValue(r3.w_2.h);
                this.flagState.setValue(Boolean.FALSE);
                return q3.y_2.a;
            default:
                R.X_2 mutableState2 = this.selectionState;
                String str = (String) r3.m_2.C0((Iterable) (Set) mutableState2.getValue());
                // If r3.m_2.C0 yields null, the selection is kept and the flag is raised.
                // Otherwise the callback gets the string and the selection is reset.
                if (str != null) {
                    this.callback.invoke(str);
                    mutableState2.setValue(r3.w_2.h);
                } else {
                    this.flagState.setValue(Boolean.TRUE);
                }
                return q3.y_2.a;
        }
    }
}
