/*
 * Supplies initial text state: invoke returns a new MutableState holding the source schedule's
 * name in mode 0, or its prompt in any other mode. The state starts as an empty string when source
 * or the value is null.
 */
package app.schedule2;

import schedule.Schedule;

public final class NullableTextProvider implements kotlin.jvm.functions.Function0 {
    public final int mode;
    public final Schedule source;

    public NullableTextProvider(Schedule source, int mode) {
        this.mode = mode;
        this.source = source;
    }

    private Object nameState() {
        Schedule schedule = this.source;
        String name = schedule != null ? schedule.name : null;
        // structuralEqualityPolicy means that writing an equal string does not count as a change.
        return androidx.compose.runtime.SnapshotStateKt.mutableStateOf(name == null ? "" : name, androidx.compose.runtime.SnapshotStateKt.structuralEqualityPolicy());
    }

    private Object promptState() {
        Schedule schedule = this.source;
        String prompt = schedule != null ? schedule.prompt : null;
        return androidx.compose.runtime.SnapshotStateKt.mutableStateOf(prompt == null ? "" : prompt, androidx.compose.runtime.SnapshotStateKt.structuralEqualityPolicy());
    }

    @Override
    public final Object invoke() {
        // Each call creates a fresh state object; the result is not cached.
        switch (this.mode) {
            case 0:
                return nameState();
            default:
                return promptState();
        }
    }
}
