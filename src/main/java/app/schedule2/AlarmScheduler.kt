/*
 * Sets and cancels wake-up alarms that broadcast to ScheduleAlarmReceiver, one main alarm per
 * schedule plus at most one pending retry alarm. rescheduleAll walks the stored schedules, clears
 * each main alarm, and re-arms enabled ones at the time computeNextTrigger finds. The main and
 * retry alarms for a schedule differ only by request code: the hash of the id versus the hash of
 * "schedule-retry:" plus the id. Both carry the id and attempt as extras. Cancelling looks up
 * existing PendingIntents without creating new ones.
 */
package app.schedule2

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import app.schedule.ScheduleStore
import app.settings2.ModelKeys
import com.dalvaro.andcode.feature.schedule.ScheduleAlarmReceiver
import java.time.Instant
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import schedule.Schedule

/**
 * Every intent uses this action. PendingIntent matching compares the action but not the extras, so
 * changing it would leave earlier alarms unreachable by cancel.
 */
private const val SCHEDULE_PERIODIC_ACTION = "com.example.andcode.RUN_SCHEDULE"

class AlarmScheduler(
    val context: Context,
    val scheduleStore: ScheduleStore,
) {
    private val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    fun rescheduleAll() {
        // Only schedules in the current snapshot are touched. An alarm for a schedule missing from
        // the list stays until cancel is called for its id.
        for (schedule in scheduleStore.scheduleFlow.value) {
            // FLAG_UPDATE_CURRENT always yields an intent, so requireNotNull holds. The attempt
            // extra is reset to 0 here.
            val pendingIntent = requireNotNull(
                createPendingIntent(
                    schedule.id,
                    schedule.id.hashCode(),
                    attempt = 0,
                    update = true,
                ),
            )
            // The alarm is cleared before any checks. Disabled, expired or unparseable schedules
            // therefore end up with no main alarm.
            alarmManager.cancel(pendingIntent)

            if (!schedule.enabled) {
                cancelRetry(schedule.id)
                continue
            }

            // This is null for a past one-time instant, a missing or unparseable cron, or no match
            // within the scan window.
            val nextTrigger = computeNextTrigger(schedule) ?: continue
            val triggerTime = nextTrigger.toEpochMilli()

            // From Android 12, setting an exact alarm without the user's grant throws
            // SecurityException. The inexact call avoids that, but it may fire later than
            // triggerTime.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                !alarmManager.canScheduleExactAlarms()
            ) {
                alarmManager.setAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    triggerTime,
                    pendingIntent,
                )
            } else {
                alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    triggerTime,
                    pendingIntent,
                )
            }
        }
    }

    /** Exact alarms need no permission before Android 12; from then on the user grants them. */
    fun exactAlarmsAllowed(): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms()

    fun nextFireAt(schedule: Schedule): Instant? = computeNextTrigger(schedule)

    /** Fires the schedule again after [delayMs] as [attempt], under the retry request code. */
    fun scheduleRetry(scheduleId: String, attempt: Int, delayMs: Long) {
        // FLAG_UPDATE_CURRENT rewrites the extras of any existing retry intent, so a schedule
        // holds at most one retry and the latest attempt wins.
        val pendingIntent = requireNotNull(
            createPendingIntent(scheduleId, "schedule-retry:$scheduleId".hashCode(), attempt, update = true),
        )
        // The retry is always inexact, whatever the permission, and is timed from the current wall
        // clock.
        alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMs, pendingIntent)
    }

    /** Removes the schedule's alarm and any retry alarm, as when it is deleted. */
    fun cancel(scheduleId: String) {
        // FLAG_NO_CREATE returns null when no matching intent exists, so there is nothing to
        // cancel. The attempt value does not affect matching.
        createPendingIntent(scheduleId, scheduleId.hashCode(), attempt = 0, update = false)?.let { alarmManager.cancel(it) }
        cancelRetry(scheduleId)
    }

    fun cancelRetry(scheduleId: String) {
        // This string must match the one scheduleRetry builds exactly, or the retry alarm is never
        // found.
        val retryRequestCode = "schedule-retry:$scheduleId".hashCode()
        val pendingIntent = createPendingIntent(
            scheduleId,
            retryRequestCode,
            attempt = 0,
            update = false,
        )
        if (pendingIntent != null) {
            alarmManager.cancel(pendingIntent)
        }
    }

    fun createPendingIntent(
        scheduleId: String,
        requestCode: Int,
        attempt: Int,
        update: Boolean,
    ): PendingIntent? {
        val intent = Intent(context, ScheduleAlarmReceiver::class.java).apply {
            action = SCHEDULE_PERIODIC_ACTION
            putExtra("schedule_id", scheduleId)
            putExtra("schedule_attempt", attempt)
        }

        val flags = PendingIntent.FLAG_IMMUTABLE or if (update) {
            PendingIntent.FLAG_UPDATE_CURRENT
        } else {
            PendingIntent.FLAG_NO_CREATE
        }

        return PendingIntent.getBroadcast(context, requestCode, intent, flags)
    }

    companion object {
        /**
         * A one-time instant takes precedence over cron. Otherwise the loop scans 1830 days in the
         * system zone, beginning today, and returns the first day and time that match. Example: it
         * is 14:30 now, with hours {9,14,18} and minutes {0,45}. Hour 9 is skipped, and hour 14
         * needs a minute of at least 31, so the result is 14:45 today. With minutes {0,15}
         * instead, hour 14 has no fit and the result is 18:00.
         */
        fun computeNextTrigger(schedule: Schedule): Instant? {
            val oneTimeAt = schedule.oneTimeAt
            if (oneTimeAt != null) {
                val instant = Instant.ofEpochMilli(oneTimeAt)
                // An instant equal to or before now gives null, so a one-time schedule is not
                // re-armed after it fires.
                return if (instant.isAfter(Instant.now())) instant else null
            }

            val cronExpr = schedule.cron ?: return null
            val cron = ModelKeys.parseCron(cronExpr) ?: return null
            val now = System.currentTimeMillis()
            val zoneId = ZoneId.systemDefault()
            val zonedNow = Instant.ofEpochMilli(now).atZone(zoneId)
            val nowDate = zonedNow.toLocalDate()
            val nowTime = zonedNow.toLocalTime()

            for (dayOffset in 0..1829) { // ~5 years
                val candidateDate = nowDate.plusDays(dayOffset.toLong())

                if (candidateDate.monthValue !in cron.months.values) continue

                // When both day-of-month and day-of-week are restricted, a day matching either qualifies.
                val domRestricted = cron.daysOfMonth.restricted
                val dowRestricted = cron.daysOfWeek.restricted
                val domMatches = candidateDate.dayOfMonth in cron.daysOfMonth.values
                // DayOfWeek numbers Monday through Sunday as 1 to 7. The % 7 maps Sunday to 0,
                // matching day-of-week values 0 to 6.
                val dowMatches = candidateDate.dayOfWeek.value % 7 in cron.daysOfWeek.values
                val matchesDomDow = when {
                    domRestricted && dowRestricted -> domMatches || dowMatches
                    // If only day-of-week is restricted, it alone decides. If neither field is
                    // restricted, every day passes. If only day-of-month is restricted, it alone
                    // decides.
                    !domRestricted -> if (dowRestricted) dowMatches else true
                    else -> domMatches
                }
                if (!matchesDomDow) continue

                // Only today is bounded by the current time; later days search from midnight.
                val startHour = if (dayOffset == 0) nowTime else null

                var firstRun: LocalTime? = null
                for (hour in cron.hours.sortedValues) {
                    if (startHour != null && hour < startHour.hour) continue
                    val minute = cron.minutes.sortedValues.firstOrNull {
                        // Because of the + 1, only minutes after the current one count. At
                        // 14:30:05, 14:30 itself is excluded.
                        startHour == null || hour > startHour.hour || it >= startHour.minute + 1
                    }
                    if (minute != null) {
                        firstRun = LocalTime.of(hour, minute)
                        break
                    }
                }

                if (firstRun != null) {
                    // atZone resolves local times that fall in a DST gap or overlap by the
                    // standard ZonedDateTime rules.
                    return LocalDateTime.of(candidateDate, firstRun)
                        .atZone(zoneId)
                        .toInstant()
                        .toEpochMilli()
                        .let { Instant.ofEpochMilli(it) }
                }
            }
            // This is reached when no date matches within the window, for example day-of-month 31
            // restricted to February alone.
            return null
        }
    }
}
