package app.schedule2;

import schedule.Schedule;

/**
 * Passes the schedule's id to the sink. All three modes do the same thing, so mode only tells
 * instances apart. A null source throws NullPointerException when invoked.
 */
public final class StringForwarder implements D3.a_2 {
    public final int mode;
    public final D3.c_2 sink;
    public final Schedule source;

    public StringForwarder(D3.c_2 sink, Schedule source, int mode) {
        this.mode = mode;
        this.sink = sink;
        this.source = source;
    }

    @Override
    public final Object invoke() {
        q3.y_2 unit;
        switch (this.mode) {
            case 0: {
                String id = this.source.id;
                this.sink.invoke(id);
                unit = q3.y_2.a;
                return unit;
            }
            case 1: {
                String id = this.source.id;
                this.sink.invoke(id);
                unit = q3.y_2.a;
                return unit;
            }
            default: {
                String id = this.source.id;
                this.sink.invoke(id);
                unit = q3.y_2.a;
                return unit;
            }
        }
    }
}
