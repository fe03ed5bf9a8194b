package app.schedule2;

import schedule.Schedule;

/**
 * Mode 0 passes the id to the callback before clearing state to null. The other modes set state to
 * false first and then call back. Code run from the callback sees the old state only in mode 0.
 */
public final class ResetAndNotifyAction implements D3.a_2 {
    public final int mode;
    public final D3.c_2 callback;
    public final Schedule source;
    public final R.X_2 state;

    public ResetAndNotifyAction(D3.c_2 callback, Schedule source, R.X_2 state, int mode) {
        this.mode = mode;
        this.callback = callback;
        this.source = source;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        q3.y_2 unit;
        switch (this.mode) {
            case 0: {
                String id = this.source.id;
                this.callback.invoke(id);
                this.state.setValue(null);
                unit = q3.y_2.a;
                return unit;
            }
            case 1: {
                this.state.setValue(Boolean.FALSE);
                String id = this.source.id;
                this.callback.invoke(id);
                unit = q3.y_2.a;
                return unit;
            }
            default: {
                this.state.setValue(Boolean.FALSE);
                String id = this.source.id;
                this.callback.invoke(id);
                unit = q3.y_2.a;
                return unit;
            }
        }
    }
}
