/*
 * No-argument callback that passes holder's id string to sink and returns Unit.
 */
package app.ui;

public final class StringAction implements kotlin.jvm.functions.Function0 {
    public final kotlin.jvm.functions.Function1 sink;
    public final RuntimeSummary holder;
    public final int mode;

    public StringAction(kotlin.jvm.functions.Function1 callback1, RuntimeSummary runtimeSummary, int i) {
        this.mode = i;
        this.sink = callback1;
        this.holder = runtimeSummary;
    }

    @Override
    public final Object invoke() {
        // Both branches call sink with holder.getId(), so mode makes no difference to the outcome.
        switch (this.mode) {
            case 0:
                String str = this.holder.getId();
                this.sink.invoke(str);
                return kotlin.Unit.INSTANCE;
            default:
                String str2 = this.holder.getId();
                this.sink.invoke(str2);
                return kotlin.Unit.INSTANCE;
        }
    }
}
