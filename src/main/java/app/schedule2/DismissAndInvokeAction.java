package app.schedule2;

/**
 * Every mode dismisses with false and then runs the action, always in that order. Mode does not
 * change the behaviour.
 */
public final class DismissAndInvokeAction implements D3.a_2 {
    public final int mode;
    public final D3.a_2 action;
    public final D3.c_2 onDismiss;

    public DismissAndInvokeAction(D3.c_2 onDismiss, D3.a_2 action, int mode) {
        this.mode = mode;
        this.onDismiss = onDismiss;
        this.action = action;
    }

    @Override
    public final Object invoke() {
        q3.y_2 unit;
        switch (this.mode) {
            case 0:
                this.onDismiss.invoke(Boolean.FALSE);
                this.action.invoke();
                unit = q3.y_2.a;
                return unit;
            case 1:
                this.onDismiss.invoke(Boolean.FALSE);
                this.action.invoke();
                unit = q3.y_2.a;
                return unit;
            default:
                this.onDismiss.invoke(Boolean.FALSE);
                this.action.invoke();
                unit = q3.y_2.a;
                return unit;
        }
    }
}
