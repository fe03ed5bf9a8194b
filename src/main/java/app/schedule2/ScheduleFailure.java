/*
 * Checked exception carrying a Completion as its reason, with no message.
 */
package app.schedule2;

public final class ScheduleFailure extends Exception {
    public final Completion reason;

    public ScheduleFailure(Completion reason) {
        this.reason = reason;
    }
}
