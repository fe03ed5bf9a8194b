/*
 * Holds the DayOfWeek values, passed through HitTestUtils.toEntries in enum order from MONDAY to
 * SUNDAY.
 */
package app.schedule2;

import java.util.List;
import app.settings3.HitTestUtils;

import java.time.DayOfWeek;

public abstract class WeekdayConstants {
    public static final List<DayOfWeek> WEEKDAYS = HitTestUtils.toEntries(DayOfWeek.values());
}
