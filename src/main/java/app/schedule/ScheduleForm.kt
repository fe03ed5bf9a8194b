/*
 * Turns the schedule editor's typed fields into a Schedule and back again. toSchedule checks the
 * text: it parses the time, the date and the day of month, and builds a five-field cron line or a
 * one-time instant in the given zone. from goes the other way. It reads a stored cron expression
 * through ModelKeys.parseCron and picks the simplest repeat type that can show it again. Anything
 * it cannot show becomes CUSTOM, with the raw text kept.
 */
package app.schedule

import app.schedule2.RepeatType
import app.settings2.ModelKeys
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import schedule.Schedule

/**
 * The schedule editor's fields as typed. [time] is "HH:mm", [date] "yyyy-MM-dd", [weekday] runs
 * from Monday 1 to Sunday 7, [cron] is the custom five-field expression.
 */
data class ScheduleForm(
    val name: String = "",
    val prompt: String = "",
    val runtimeId: String? = null,
    val directory: String = "",
    val model: String = "",
    val repeat: RepeatType = RepeatType.DAILY,
    val date: String = "",
    val time: String = "",
    val weekday: Int = 1,
    val dayOfMonth: String = "1",
    val cron: String = "",
    val autoApprove: Boolean = false,
) {
    /**
     * The schedule these fields describe, keeping [base]'s id and switch, or null when the prompt
     * is empty or the timing is incomplete or invalid.
     */
    fun toSchedule(base: Schedule?, zone: ZoneId = ZoneId.systemDefault()): Schedule? {
        // A blank prompt is the one field check that does not depend on the repeat type.
        if (prompt.isBlank()) return null
        // LocalTime.parse expects ISO text with a two-digit hour, so "9:30" gives null. A null
        // time only rejects the branches that use it: CUSTOM ignores the time field.
        val at = runCatching { LocalTime.parse(time.trim()) }.getOrNull()
        var oneTimeAt: Long? = null
        val cronText: String? = when (repeat) {
            // The day and time are read in zone and stored as epoch milliseconds. No cron is
            // stored, so the schedule fires once.
            RepeatType.ONCE -> {
                val day = runCatching { LocalDate.parse(date.trim()) }.getOrNull() ?: return null
                oneTimeAt = LocalDateTime.of(day, at ?: return null).atZone(zone).toInstant().toEpochMilli()
                null
            }
            // Cron counts Sunday as 0.
            RepeatType.DAILY -> "${(at ?: return null).minute} ${at.hour} * * *"
            // With weekday % 7, Monday 1 stays 1 and Sunday 7 becomes 0. For example, "09:30" on
            // Sunday gives "30 9 * * 0".
            RepeatType.WEEKLY -> "${(at ?: return null).minute} ${at.hour} * * ${weekday % 7}"
            RepeatType.MONTHLY -> {
                // Text that is not a number, or that falls outside 1..31, gives null.
                val day = dayOfMonth.trim().toIntOrNull()?.takeIf { it in 1..31 } ?: return null
                "${(at ?: return null).minute} ${at.hour} $day * *"
            }
            // The custom line is kept, trimmed, only when ModelKeys.parseCron accepts it.
            RepeatType.CUSTOM -> cron.trim().takeIf { ModelKeys.parseCron(it) != null } ?: return null
        }
        // Only the first '/' splits the text: "p/m/x" gives provider "p" and model "m/x". Text
        // with no '/' or an empty side stores no model.
        val modelParts = model.trim().split('/', limit = 2)
        val hasModel = modelParts.size == 2 && modelParts.all { it.isNotBlank() }
        // Copying base keeps its id and the fields the form does not touch. Only one of oneTimeAt
        // and cron is ever non-null.
        return (base ?: Schedule()).copy(
            name = name.trim(),
            prompt = prompt.trim(),
            runtimeId = runtimeId,
            directory = directory.trim().ifEmpty { null },
            providerId = if (hasModel) modelParts[0] else null,
            modelId = if (hasModel) modelParts[1] else null,
            oneTimeAt = oneTimeAt,
            cron = cronText,
            autoApprove = autoApprove,
        )
    }

    companion object {
        /** The fields of a stored schedule; a cron expression with one time a day reads back as that repeat. */
        fun from(schedule: Schedule, zone: ZoneId = ZoneId.systemDefault()): ScheduleForm {
            val base = ScheduleForm(
                name = schedule.name,
                prompt = schedule.prompt,
                runtimeId = schedule.runtimeId,
                directory = schedule.directory.orEmpty(),
                model = if (schedule.providerId != null && schedule.modelId != null) "${schedule.providerId}/${schedule.modelId}" else "",
                autoApprove = schedule.autoApprove,
            )
            // A one-time instant takes precedence over any cron and is shown as ONCE with its
            // local date and time.
            val oneTimeAt = schedule.oneTimeAt
            if (oneTimeAt != null) {
                val at = java.time.Instant.ofEpochMilli(oneTimeAt).atZone(zone)
                return base.copy(repeat = RepeatType.ONCE, date = at.toLocalDate().toString(), time = at.toLocalTime().withSecond(0).toString())
            }
            // With neither an instant nor a cron, the repeat type stays the default DAILY and the
            // time is empty.
            val cronText = schedule.cron ?: return base
            val cron = ModelKeys.parseCron(cronText) ?: return base.copy(repeat = RepeatType.CUSTOM, cron = cronText)
            val custom = base.copy(repeat = RepeatType.CUSTOM, cron = cronText)
            val hours = cron.hours.sortedValues
            val minutes = cron.minutes.sortedValues
            // More than one hour or minute, or a limit on months, cannot be shown by the simple
            // types, so it stays CUSTOM.
            if (hours.size != 1 || minutes.size != 1 || cron.months.restricted) return custom
            val time = LocalTime.of(hours[0], minutes[0]).toString()
            val days = cron.daysOfMonth
            val weekdays = cron.daysOfWeek
            // "0 8 * * *" reads back as DAILY 08:00. "0 8 * * 0" reads back as WEEKLY with Sunday
            // as 7. "0 8 15 * *" reads back as MONTHLY on day 15. The cron text is kept, so
            // switching to CUSTOM shows it.
            return when {
                !days.restricted && !weekdays.restricted -> base.copy(repeat = RepeatType.DAILY, time = time, cron = cronText)
                !days.restricted && weekdays.values.size == 1 ->
                    base.copy(repeat = RepeatType.WEEKLY, time = time, weekday = DayOfWeek.of(if (weekdays.sortedValues[0] == 0) 7 else weekdays.sortedValues[0]).value, cron = cronText)
                days.values.size == 1 && !weekdays.restricted ->
                    base.copy(repeat = RepeatType.MONTHLY, time = time, dayOfMonth = days.sortedValues[0].toString(), cron = cronText)
                else -> custom
            }
        }
    }
}
