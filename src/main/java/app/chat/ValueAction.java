package app.chat;

public final class ValueAction implements D3.a_2 {
    public final D3.c_2 callback;
    public final ChatImageSource source;
    public final int kind;

    public ValueAction(D3.c_2 callback, ChatImageSource source, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.source = source;
    }

    /**
     * Both kinds do the same thing and pass the stored source to the callback.
     */
    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                this.callback.invoke(this.source);
                return q3.y_2.a;
            default:
                this.callback.invoke(this.source);
                return q3.y_2.a;
        }
    }
}
