/*
 * Zero-argument action that passes the source schedule's id to sink; the three mode branches are
 * identical, so mode has no effect on the result.
 */
package app.schedule2;

import schedule.Schedule;

public final class StringForwarder implements kotlin.jvm.functions.Function0 {
    public final int mode;
    public final kotlin.jvm.functions.Function1 sink;
    /**
     * Must be non-null whenever invoke runs, since every branch reads source.id.
     */
    public final Schedule source;

    public StringForwarder(kotlin.jvm.functions.Function1 sink, Schedule source, int mode) {
        this.mode = mode;
        this.sink = sink;
        this.source = source;
    }

    @Override
    public final Object invoke() {
        kotlin.Unit unit;
        switch (this.mode) {
            case 0: {
                String id = this.source.id;
                // The value sink returns is discarded; invoke always yields Unit.
                this.sink.invoke(id);
                unit = kotlin.Unit.INSTANCE;
                return unit;
            }
            case 1: {
                String id = this.source.id;
                this.sink.invoke(id);
                unit = kotlin.Unit.INSTANCE;
                return unit;
            }
            default: {
                String id = this.source.id;
                this.sink.invoke(id);
                unit = kotlin.Unit.INSTANCE;
                return unit;
            }
        }
    }
}
