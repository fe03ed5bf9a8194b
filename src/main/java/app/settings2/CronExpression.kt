package app.settings2

/** One field of a cron expression: the values it allows and whether it narrows anything. */
data class CronField(val values: Set<Int>, val restricted: Boolean) {
    val sortedValues: List<Int> get() = values.sorted()
}

/** A five-field cron expression: minute, hour, day of month, month, day of week (0 = Sunday). */
data class CronExpression(
    val minutes: CronField,
    val hours: CronField,
    val daysOfMonth: CronField,
    val months: CronField,
    val daysOfWeek: CronField,
)
