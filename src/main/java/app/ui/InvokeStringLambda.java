package app.ui;

/**
 * Passes the stored value to callback. Every kind does the same, and a null value is passed on as
 * is.
 */
public final class InvokeStringLambda implements D3.a_2 {
    public final int kind;
    public final D3.c_2 callback;
    public final String value;

    public InvokeStringLambda(int kind, String value, D3.c_2 callback) {
        this.kind = kind;
        this.callback = callback;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                callback.invoke(value);
                return q3.y_2.a;
            default:
                callback.invoke(value);
                return q3.y_2.a;
        }
    }
}
