/*
 * Passes a fixed int, boxed as an Integer, to a callback each time it is invoked.
 */
package app.chat;

public final class IntCallbackAction implements D3.a_2 {
    public final D3.c_2 callback;
    public final int value;

    public IntCallbackAction(int value, D3.c_2 callback) {
        this.callback = callback;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        this.callback.invoke(Integer.valueOf(this.value));
        return q3.y_2.a;
    }
}
