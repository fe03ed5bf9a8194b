package app.schedule2;

import entries.EnumEntryList;
import app.settings3.HitTestUtils;

import java.time.DayOfWeek;

public abstract class WeekdayConstants {
    public static final EnumEntryList WEEKDAYS = HitTestUtils.toEntries(DayOfWeek.values());
}
