/*
 * Exercises schedule handling through the view model, its store and the Robolectric alarm manager.
 * Each save, switch or delete is checked against both the stored schedule and the alarms that
 * carry its id in a schedule_id extra. A fresh store built on the same app shows what outlives a
 * restart. Direct calls to AlarmScheduler.computeNextTrigger check how cron texts map to fire
 * times, including day-of-month and weekday rules and dates that never occur.
 */
package app.schedule

import android.app.AlarmManager
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import app.schedule2.AlarmScheduler
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.feature.schedule.ScheduleExecutionService
import java.time.DayOfWeek
import java.time.Instant
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import schedule.Schedule

/** Job 47: schedules are created, edited, switched, deleted and run now through the view model and its store. */
@RunWith(RobolectricTestRunner::class)
class ScheduleManagementTest {
    /**
     * JUnit builds a new instance for each test, so each test gets a fresh view model.
     */
    private val app = ApplicationProvider.getApplicationContext<AndCodeApplication>()
    private val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val vm = ScheduleViewModel(app)

    /**
     * Reads the schedule id out of every pending alarm's intent; alarms without the extra give
     * null.
     */
    private fun alarmIds() = alarms.scheduledAlarms.map { shadowOf(it.operation).savedIntent.getStringExtra("schedule_id") }

    @Test
    fun createEditSwitchDeleteAndRunNow() {
        val nightly = Schedule(name = "Nightly", prompt = "run the tests", runtimeId = "desk", cron = "0 3 * * *")
        vm.save(nightly)
        assertEquals("Nightly", vm.schedules().value.single { it.id == nightly.id }.name)
        // Filtering to this id keeps any other alarm out of the check.
        assertEquals(listOf(nightly.id), alarmIds().filter { it == nightly.id })

        // The copy keeps the id, so saving it replaces the schedule.
        vm.save(vm.store.getScheduleById(nightly.id)!!.copy(name = "Nightly tests", cron = "30 4 * * 1"))
        val edited = vm.schedules().value.filter { it.id == nightly.id }
        assertEquals(listOf("Nightly tests"), edited.map { it.name })
        // One alarm means saving again replaced the old alarm rather than adding a second one.
        assertEquals(1, alarmIds().count { it == nightly.id })

        vm.setEnabled(nightly.id, false)
        assertFalse(vm.store.getScheduleById(nightly.id)!!.enabled)
        assertTrue(nightly.id !in alarmIds())
        vm.setEnabled(nightly.id, true)
        assertTrue(nightly.id in alarmIds())

        // Run now starts the background run at once, as a run the user asked for.
        ScheduleExecutionService.start(app, nightly.id)
        val started: Intent = shadowOf(app).nextStartedService
        assertEquals(ScheduleExecutionService::class.java.name, started.component!!.className)
        assertEquals(nightly.id, started.getStringExtra("schedule_id"))
        // The default here is true, so the check passes only if the extra is present and set to
        // false.
        assertFalse(started.getBooleanExtra("schedule_automatic", true))

        vm.delete(nightly.id)
        assertNull(vm.store.getScheduleById(nightly.id))
        assertTrue(nightly.id !in alarmIds())
    }

    @Test
    fun runTimesAndScheduleOrderSurviveARestart() {
        val older = Schedule(name = "Older", prompt = "a", cron = "0 3 * * *")
        vm.save(older)
        // The short pause gives the two schedules different creation times, so their order is
        // fixed.
        Thread.sleep(5)
        val newer = Schedule(name = "Newer", prompt = "b", cron = "0 4 * * *")
        vm.save(newer)
        val run = vm.store.startRun(vm.store.getScheduleById(newer.id)!!, "s1", "desk")
        Thread.sleep(5)
        // The process is gone; a new store reads the saved lists back, as the app does at its start.
        val reloaded = ScheduleStore(app)
        // The run's start time must come back unchanged after reloading.
        assertEquals(run.startedAt, reloaded.runFlow.value.single { it.id == run.id }.startedAt)
        val ours = listOf(newer.id, older.id)
        // Comparing the filtered lists also compares their order, newest first here.
        assertEquals(vm.schedules().value.filter { it.id in ours }, reloaded.scheduleFlow.value.filter { it.id in ours })
    }

    @Test
    fun onlyEnabledSchedulesWithATimeAheadGetAnAlarm() {
        // A one-time schedule a minute ago, a disabled one, an invalid cron (minute 61, hour 25)
        // and a one-time schedule one hour ahead.
        val past = Schedule(prompt = "once", oneTimeAt = System.currentTimeMillis() - 60_000)
        val off = Schedule(prompt = "off", cron = "0 9 * * *", enabled = false)
        val bad = Schedule(prompt = "bad", cron = "61 25 * * *")
        val soon = Schedule(prompt = "soon", oneTimeAt = System.currentTimeMillis() + 3_600_000)
        listOf(past, off, bad, soon).forEach(vm::save)
        val ids = alarmIds()
        assertTrue(listOf(past, off, bad).none { it.id in ids })
        // A one-time alarm fires at exactly oneTimeAt.
        assertEquals(soon.oneTimeAt, alarms.scheduledAlarms.single { shadowOf(it.operation).savedIntent.getStringExtra("schedule_id") == soon.id }.triggerAtTime)
    }

    @Test
    fun cronTriggersFallOnTheNextMatchingTime() {
        val zone = ZoneId.systemDefault()
        val daily = AlarmScheduler.computeNextTrigger(Schedule(cron = "30 9 * * *"))!!.atZone(zone)
        assertTrue(daily.toInstant().isAfter(Instant.now()))
        // Within one day, plus an hour of slack.
        assertTrue(daily.toInstant().isBefore(Instant.now().plusSeconds(86_400 + 3_600)))
        assertEquals(listOf(9, 30), listOf(daily.hour, daily.minute))
        // With both the day of month and the weekday restricted, either one is enough.
        val either = AlarmScheduler.computeNextTrigger(Schedule(cron = "0 8 13 * 1"))!!.atZone(zone)
        // Restricted day 13 and restricted Monday: either match fires.
        assertTrue(either.dayOfMonth == 13 || either.dayOfWeek == DayOfWeek.MONDAY)
        // A Monday always falls within seven days, so eight days bound the trigger.
        assertTrue(either.toInstant().isBefore(Instant.now().plusSeconds(8 * 86_400)))
        // February 31 never occurs, so there is no trigger.
        assertNull(AlarmScheduler.computeNextTrigger(Schedule(cron = "0 8 31 2 *")))
        assertNotNull(AlarmScheduler.computeNextTrigger(Schedule(cron = "*/15 * * * *")))
    }
}
