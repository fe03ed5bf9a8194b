/*
 * Turns the schedule form into a Schedule for onResult, or into a message in resultState when
 * input is incomplete. Nothing is built unless the time text and the name are non-empty. The
 * form's rule ordinal then picks how timing is made: a one-off epoch-millis instant, a cron string
 * built from the picked time, weekday or day of month, or a typed expression that
 * ModelKeys.findModel accepts. Timing and the form strings are copied onto base, or onto a blank
 * Schedule when base is null.
 */
package app.schedule2;

import app.settings2.ModelKeys;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import schedule.Schedule;

public final class CronSchedulePublisher implements D3.a_2 {
    /**
     * May be null; a blank Schedule is then used as the template for the copy.
     */
    public final Schedule base;
    public final String defaultName;
    public final String fallbackName;
    public final R.X_2 dateState;
    public final R.X_2 hintState;
    public final D3.c_2 onResult;
    public final R.X_2 timeState;
    public final R.X_2 nameState;
    public final R.X_2 expressionState;
    public final R.X_2 enabledState;
    public final R.X_2 modeState;
    public final R.X_2 resultState;
    /**
     * Holds the rule and the picker values read by invoke; a rule ordinal outside 0 to 4 makes
     * invoke throw.
     */
    public final ScheduleFormState schedule;
    public final String placeholder;

    public CronSchedulePublisher(D3.c_2 onResult, R.X_2 dateState, R.X_2 timeState, R.X_2 nameState, R.X_2 expressionState, R.X_2 enabledState, R.X_2 hintState, R.X_2 modeState, R.X_2 resultState, Schedule base, ScheduleFormState schedule, String defaultName, String fallbackName, String placeholder) {
        this.base = base;
        this.schedule = schedule;
        this.onResult = onResult;
        this.defaultName = defaultName;
        this.fallbackName = fallbackName;
        this.placeholder = placeholder;
        this.dateState = dateState;
        this.timeState = timeState;
        this.nameState = nameState;
        this.expressionState = expressionState;
        this.enabledState = enabledState;
        this.hintState = hintState;
        this.modeState = modeState;
        this.resultState = resultState;
    }

    @Override
    public final Object invoke() {
        DateTimeFormatter dateTimeFormatter = SchedulePickerDialog.formatter;
        String dateValue = (String) this.dateState.getValue();
        String timeValue = (String) this.timeState.getValue();
        String nameValue = (String) this.nameState.getValue();
        String expressionValue = (String) this.expressionState.getValue();
        String enabledValue = (String) this.enabledState.getValue();
        String hintValue = (String) this.hintState.getValue();
        DisplayMode displayMode = (DisplayMode) this.modeState.getValue();
        Schedule updated = null;
        // Both the processed time text and the raw name must be non-empty; otherwise updated stays
        // null and the message branch below runs.
        if (L3.r_2.N0(timeValue).toString().length() != 0 && nameValue.length() != 0) {
            ScheduleFormState scheduleFormState = this.schedule;
            int ordinal = scheduleFormState.getRule().ordinal();
            // First: one-off run time in epoch millis; second: cron expression.
            q3.i_2 timing;
            // Rule 0 reads the picked date and start time as local time in the system default
            // zone, so the same form gives different epoch millis in different zones; java.time
            // moves a time that falls in a daylight-saving gap forward.
            if (ordinal == 0) {
                LocalDate localDate = (LocalDate) scheduleFormState.date.getValue();
                LocalTime startTime;
                if (localDate != null && (startTime = (LocalTime) scheduleFormState.startTime.getValue()) != null) {
                    Long millis = LocalDateTime.of(localDate, startTime).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
                    timing = new q3.i_2(millis, null);
                } else {
                    timing = null;
                }
            } else if (ordinal == 1) {
                LocalTime endTime = (LocalTime) scheduleFormState.endTime.getValue();
                if (endTime != null) {
                    int minute = endTime.getMinute();
                    int hour = endTime.getHour();
                    StringBuilder sb = new StringBuilder();
                    sb.append(minute);
                    sb.append(" ");
                    sb.append(hour);
                    sb.append(" * * *");
                    timing = new q3.i_2(null, sb.toString());
                } else {
                    timing = null;
                }
            } else if (ordinal == 2) {
                // Rule 2 needs both a weekday and a reminder time; DayOfWeek numbers Monday 1
                // through Sunday 7, so Monday stays 1 and Sunday at 18:30 gives "30 18 * * 0".
                DayOfWeek dayOfWeek = (DayOfWeek) scheduleFormState.weekday.getValue();
                LocalTime reminderTime;
                if (dayOfWeek != null && (reminderTime = (LocalTime) scheduleFormState.reminder.getValue()) != null) {
                    int minute = reminderTime.getMinute();
                    int hour = reminderTime.getHour();
                    // Cron counts Sunday as 0.
                    int weekday = dayOfWeek.getValue() % 7;
                    StringBuilder sb = new StringBuilder();
                    sb.append(minute);
                    sb.append(" ");
                    sb.append(hour);
                    sb.append(" * * ");
                    sb.append(weekday);
                    timing = new q3.i_2(null, sb.toString());
                } else {
                    timing = null;
                }
            } else if (ordinal == 3) {
                // Rule 3 uses count as the day of month and also needs a deadline time; count 15
                // with 09:00 gives "0 9 15 * *".
                Integer count = (Integer) scheduleFormState.count.getValue();
                if (count != null) {
                    int dayOfMonth = count.intValue();
                    LocalTime deadline = (LocalTime) scheduleFormState.deadline.getValue();
                    if (deadline != null) {
                        int minute = deadline.getMinute();
                        int hour = deadline.getHour();
                        StringBuilder sb = new StringBuilder();
                        sb.append(minute);
                        sb.append(" ");
                        sb.append(hour);
                        sb.append(" ");
                        sb.append(dayOfMonth);
                        sb.append(" * *");
                        timing = new q3.i_2(null, sb.toString());
                    } else {
                        timing = null;
                    }
                } else {
                    timing = null;
                }
            } else {
                // Rule 4 uses the typed label text itself as the cron expression, but only if
                // ModelKeys.findModel returns non-null for it; any other ordinal throws H0.e_2.
                if (ordinal != 4) {
                    throw new H0.e_2(0);
                }
                String expression = L3.r_2.N0((String) scheduleFormState.label.getValue()).toString();
                if (ModelKeys.findModel(expression) != null) {
                    timing = new q3.i_2(null, expression);
                } else {
                    timing = null;
                }
            }
            // A null timing means a required picker value is missing or the expression was
            // rejected; updated then stays null.
            if (timing != null) {
                Long runAt = (Long) timing.h;
                String cron = (String) timing.i;
                Schedule schedule = this.base;
                if (schedule == null) {
                    schedule = new Schedule(null, null, null, null, null, null, null, null, null, false, null, 16383);
                }
                // Only the date and time text go through N0; name, hint, expression and enabled
                // text are passed as read. The Boolean argument is TRUE only for
                // DisplayMode.ALWAYS and null for every other mode.
                updated = Schedule.copy$default(schedule, L3.r_2.N0(dateValue).toString(), nameValue, hintValue, expressionValue, enabledValue, null, L3.r_2.N0(timeValue).toString(), runAt, cron, false, displayMode == DisplayMode.ALWAYS ? Boolean.TRUE : null, 0L, 13377);
            }
        }
        // Each call touches exactly one of onResult and resultState.
        if (updated != null) {
            this.onResult.invoke(updated);
        } else {
            R.X_2 mutableState = this.resultState;
            // Message choice: defaultName when L3.r_2.n0 of the raw time text returns true;
            // otherwise fallbackName for an empty name and placeholder for a non-empty one.
            String message = this.defaultName;
            if (!L3.r_2.n0((String) this.timeState.getValue())) {
                message = ((String) this.nameState.getValue()).length() == 0 ? this.fallbackName : this.placeholder;
            }
            mutableState.setValue(message);
        }
        return q3.y_2.a;
    }
}
