/*
 * Form state for a schedule: each of nine inputs, from rule and date through the times, weekday,
 * reminder, count, deadline and label, lives in its own StateValue, and only rule has typed get
 * and set methods.
 */
package app.schedule2;

import state.ComposerUtils;
import state.EmptyMarker;
import state.StateValue;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;

public final class ScheduleFormState {
    public final StateValue rule;
    public final StateValue date;
    public final StateValue startTime;
    public final StateValue endTime;
    public final StateValue weekday;
    public final StateValue reminder;
    public final StateValue count;
    public final StateValue deadline;
    public final StateValue label;

    public ScheduleFormState(ScheduleRule rule, LocalDate date, LocalTime startTime, LocalTime endTime, DayOfWeek weekday, LocalTime reminder, Integer count, LocalTime deadline, String label) {
        // Every field is built with the same EmptyMarker policy through ComposerUtils.stateOf, so
        // the fields differ only in their starting value.
        EmptyMarker marker = EmptyMarker.INSTANCE;
        this.rule = ComposerUtils.stateOf(rule, marker);
        this.date = ComposerUtils.stateOf(date, marker);
        this.startTime = ComposerUtils.stateOf(startTime, marker);
        this.endTime = ComposerUtils.stateOf(endTime, marker);
        this.weekday = ComposerUtils.stateOf(weekday, marker);
        this.reminder = ComposerUtils.stateOf(reminder, marker);
        this.count = ComposerUtils.stateOf(count, marker);
        this.deadline = ComposerUtils.stateOf(deadline, marker);
        this.label = ComposerUtils.stateOf(label, marker);
    }

    public final ScheduleRule getRule() {
        // Casts the stored value back to ScheduleRule; a null starting rule is returned as null.
        return (ScheduleRule) this.rule.getValue();
    }

    public final void setRule(ScheduleRule rule) {
        this.rule.setValue(rule);
    }
}
