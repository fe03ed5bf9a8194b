package app.chat;

/**
 * Kind 0 sends the negation of flag to a one-argument callback. Kind 1 runs its action only when
 * flag is false.
 */
public final class NegatedAction implements D3.a_2 {
    public final q3.e_2 target;
    public final boolean flag;
    public final int kind;

    public NegatedAction(D3.c_2 callback, boolean flag) {
        this.kind = 0;
        this.target = callback;
        this.flag = flag;
    }

    public NegatedAction(boolean flag, D3.a_2 action) {
        this.kind = 1;
        this.flag = flag;
        this.target = action;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                ((D3.c_2) this.target).invoke(!this.flag);
                return q3.y_2.a;
            default:
                if (!this.flag) {
                    ((D3.a_2) this.target).invoke();
                }
                return q3.y_2.a;
        }
    }
}
