/*
 * Either passes a stored int, boxed as an Integer, to a callback, or calls i with that int on an
 * R.c0_2. Which path runs depends on which constructor set the kind.
 */
package app.chat;

public final class IntAction implements D3.a_2 {
    public final Object target;
    public final int value;
    public final int kind;

    /**
     * This constructor always sets kind 2, so invoke takes the default branch and treats target as
     * an R.c0_2.
     */
    public IntAction(int value, R.c0_2 selector) {
        this.kind = 2;
        this.value = value;
        this.target = selector;
    }

    /**
     * For kinds 0 and 1 target must be a D3.c_2, because invoke casts it back to that type.
     */
    public IntAction(D3.c_2 callback, int value, int kind) {
        this.kind = kind;
        this.target = callback;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                ((D3.c_2) this.target).invoke(Integer.valueOf(this.value));
                return q3.y_2.a;
            case 1:
                ((D3.c_2) this.target).invoke(Integer.valueOf(this.value));
                return q3.y_2.a;
            default:
                ((R.c0_2) this.target).i(this.value);
                return q3.y_2.a;
        }
    }
}
