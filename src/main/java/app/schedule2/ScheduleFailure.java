package app.schedule2;

public final class ScheduleFailure extends Exception {
    public final EditorController reason;

    public ScheduleFailure(EditorController reason) {
        this.reason = reason;
    }
}
