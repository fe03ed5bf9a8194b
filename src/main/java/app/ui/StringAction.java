package app.ui;

/**
 * Both branches send the holder's id to the sink, so any mode value gives the same result.
 */
public final class StringAction implements D3.a_2 {
    public final D3.c_2 sink;
    public final RuntimeSummary holder;
    public final int mode;

    public StringAction(D3.c_2 callback1, RuntimeSummary runtimeSummary, int i) {
        this.mode = i;
        this.sink = callback1;
        this.holder = runtimeSummary;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                String str = this.holder.id;
                this.sink.invoke(str);
                return q3.y_2.a;
            default:
                String str2 = this.holder.id;
                this.sink.invoke(str2);
                return q3.y_2.a;
        }
    }
}
