/*
 * Defers a one-argument callback: invoke passes the stored String to it, ignores its result and
 * returns Unit.
 */
package app.ui;

public final class InvokeStringLambda implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final kotlin.jvm.functions.Function1 callback;
    public final String value;

    public InvokeStringLambda(int kind, String value, kotlin.jvm.functions.Function1 callback) {
        this.kind = kind;
        this.callback = callback;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        // Both branches do the same, so kind does not change behaviour.
        switch (kind) {
            case 0:
                callback.invoke(value);
                return kotlin.Unit.INSTANCE;
            default:
                callback.invoke(value);
                return kotlin.Unit.INSTANCE;
        }
    }
}
