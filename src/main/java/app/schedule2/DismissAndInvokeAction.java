/*
 * Wraps action so that running the wrapper first reports false to onDismiss and then calls action;
 * every mode follows the same order and returns the same value.
 */
package app.schedule2;

public final class DismissAndInvokeAction implements kotlin.jvm.functions.Function0 {
    /**
     * Only selects a switch branch; the three branches are identical, so its value changes
     * nothing.
     */
    public final int mode;
    public final kotlin.jvm.functions.Function0 action;
    public final kotlin.jvm.functions.Function1 onDismiss;

    public DismissAndInvokeAction(kotlin.jvm.functions.Function1 onDismiss, kotlin.jvm.functions.Function0 action, int mode) {
        this.mode = mode;
        this.onDismiss = onDismiss;
        this.action = action;
    }

    @Override
    public final Object invoke() {
        kotlin.Unit unit;
        switch (this.mode) {
            case 0:
                // If onDismiss throws, action never runs.
                this.onDismiss.invoke(Boolean.FALSE);
                this.action.invoke();
                unit = kotlin.Unit.INSTANCE;
                return unit;
            case 1:
                this.onDismiss.invoke(Boolean.FALSE);
                this.action.invoke();
                unit = kotlin.Unit.INSTANCE;
                return unit;
            default:
                this.onDismiss.invoke(Boolean.FALSE);
                this.action.invoke();
                unit = kotlin.Unit.INSTANCE;
                return unit;
        }
    }
}
