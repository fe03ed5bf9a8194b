/*
 * Action that reports the source schedule's id to callback and writes state. Mode 0 calls callback
 * first and then clears state to null; any other mode sets state to FALSE before calling callback.
 */
package app.schedule2;

import schedule.Schedule;

public final class ResetAndNotifyAction implements kotlin.jvm.functions.Function0 {
    public final int mode;
    public final kotlin.jvm.functions.Function1 callback;
    /**
     * Must be non-null; every branch reads its id.
     */
    public final Schedule source;
    public final androidx.compose.runtime.MutableState state;

    public ResetAndNotifyAction(kotlin.jvm.functions.Function1 callback, Schedule source, androidx.compose.runtime.MutableState state, int mode) {
        this.mode = mode;
        this.callback = callback;
        this.source = source;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        kotlin.Unit unit;
        switch (this.mode) {
            case 0: {
                String id = this.source.id;
                this.callback.invoke(id);
                // State is cleared only after callback returns; if callback throws, state keeps
                // its value.
                this.state.setValue(null);
                unit = kotlin.Unit.INSTANCE;
                return unit;
            }
            case 1: {
                // In the other modes, FALSE is already written to state when callback runs.
                this.state.setValue(Boolean.FALSE);
                String id = this.source.id;
                this.callback.invoke(id);
                unit = kotlin.Unit.INSTANCE;
                return unit;
            }
            default: {
                this.state.setValue(Boolean.FALSE);
                String id = this.source.id;
                this.callback.invoke(id);
                unit = kotlin.Unit.INSTANCE;
                return unit;
            }
        }
    }
}
