/*
 * Drives scheduled prompts end to end. vm.save sets the schedule's alarm, which is found by its
 * schedule_id extra and fired. The receiver then asks for a service start, and the test runs
 * ScheduleExecutionService with that intent itself, because Robolectric only records started
 * services. The service talks to a LocalServer that connect stubs, and the streamed /global/event
 * frames decide how the run ends. fire then polls vm.runs() until a finished run for the schedule
 * appears. The shared state is the server, the alarm shadow and the view model, and connect must
 * run before any schedule is started.
 */
package com.dalvaro.andcode.feature.schedule

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.schedule.ScheduleViewModel
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.core.api.LocalServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import schedule.RunStatus
import schedule.Schedule
import schedule.ScheduleRun

/** Job 48: a schedule's alarm starts the background run, which sends the prompt to its server and records how the run ended. */
@RunWith(RobolectricTestRunner::class)
class ScheduleRunTest {
    private val app = ApplicationProvider.getApplicationContext<AndCodeApplication>()
    private val server = LocalServer()
    /**
     * The shadow lists the alarms that are set, fires them, and shows the follow-up alarm after a
     * run or a failed attempt.
     */
    private val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
    /**
     * save sets the schedule's alarm at once, as the retry test finds it right after saving;
     * runs() exposes the recorded runs.
     */
    private val vm = ScheduleViewModel(app)

    @After
    fun stop() = server.close()

    /** Answers as a real OpenCode 1.x server does; its /global/event frames wrap each event in a payload. */
    private fun connect(events: String) {
        // Without this grant no notification is posted, and notification() would wait its full 20
        // s and return null.
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS")
        server.on("GET", "/api/info", 404, "")
        server.on("GET", "/global/health", 200, """{"healthy":true,"version":"1.4.2"}""")
        // The session id "s1" matches the sessionID in every streamed event and the prompt and
        // permission routes below.
        server.on("POST", "/session", 200, """{"id":"s1","title":"Nightly","directory":"/w","time":{"created":5}}""")
        server.on("POST", "/session/s1/prompt_async", 204, "")
        server.on("POST", "/session/s1/permissions/p1", 200, "true")
        // The run's outcome follows these frames: idle ends it, session.error fails it, and
        // permission.asked makes it reply or ask the user.
        server.stream("/global/event", events)
        // Same connection setup as a saved profile "desk", which is the runtimeId each schedule
        // names.
        app.agentConfig.prefs.edit()
            .putString("connections", """[{"id":"desk","name":"Desk","baseUrl":"${server.baseUrl}"}]""")
            .commit()
        val connections = app.connections()
        connections.profilesState.value = connections.loadProfiles()
    }

    /** Fires the schedule's alarm and runs the service start the receiver asked for; returns the recorded run. */
    private fun fire(schedule: Schedule): ScheduleRun {
        // The first alarm whose PendingIntent carries this schedule's id; first() throws if save
        // set none.
        val alarm = alarms.scheduledAlarms.first { shadowOf(it.operation).savedIntent.getStringExtra("schedule_id") == schedule.id }
        alarms.fireAlarm(alarm)
        // Lets the alarm's receiver run, which records the service start read on the next line.
        shadowOf(Looper.getMainLooper()).idle()
        // Takes the start intent Robolectric recorded; it is null if the receiver started nothing.
        val start: Intent = shadowOf(app).nextStartedService
        // Runs onCreate, then onStartCommand with startId 1, using exactly the receiver's intent.
        Robolectric.buildService(ScheduleExecutionService::class.java, start).create().startCommand(0, 1)
        val deadline = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < deadline) {
            // Only a run that is no longer in progress counts, so a run recorded at its start is
            // skipped until it ends.
            val run = vm.runs().value.firstOrNull { it.scheduleId == schedule.id && !it.isInProgress() }
            if (run != null) return run
            Thread.sleep(50)
        }
        // Reports both the runs and the paths the server saw, which shows how far the run got.
        throw AssertionError("the run did not end: ${vm.runs().value} ${server.paths()}")
    }

    /** A bash permission request in s1, then s1 idle. */
    private val permissionThenIdle = """
        |data: {"directory":"/w","payload":{"type":"permission.asked","properties":{"id":"p1","sessionID":"s1","permission":"bash","patterns":["ls"],"metadata":{"command":"ls"},"always":["ls *"]}}}
        |
        |data: {"directory":"/w","payload":{"type":"session.idle","properties":{"sessionID":"s1"}}}
        |
        |""".trimMargin()

    /** The notification whose text is [text], waited for up to 20 s. */
    private fun notification(text: String): Notification? {
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        val deadline = System.currentTimeMillis() + 20_000
        // Reads the list afresh on each call, so the loop sees notifications posted after it
        // began; "android.text" is the notification's main text.
        fun posted() = notifications.allNotifications.firstOrNull { it.extras.getString("android.text") == text }
        while (posted() == null && System.currentTimeMillis() < deadline) Thread.sleep(50)
        return posted()
    }

    @Test
    fun alarmRunsThePromptAndRecordsTheRun() {
        connect(permissionThenIdle)
        // With autoApprove set, the permission.asked frame is answered by the schedule itself
        // rather than shown to the user.
        val schedule = Schedule(name = "Nightly", prompt = "run the tests", runtimeId = "desk", directory = "/w", cron = "0 3 * * *", autoApprove = true)
        vm.save(schedule)

        val run = fire(schedule)
        assertEquals(RunStatus.SUCCEEDED, run.status)
        assertEquals("s1", run.sessionId)
        assertEquals("desk", run.runtimeId)
        // single() fails if the prompt was sent zero times or more than once.
        val prompt = Json.parseToJsonElement(server.calls.single { it.path == "/session/s1/prompt_async" }.body).jsonObject
        assertEquals("run the tests", prompt.getValue("parts").jsonArray[0].jsonObject.getValue("text").jsonPrimitive.content)
        // The schedule answers its own permission requests once.
        assertEquals("once", Json.parseToJsonElement(server.calls.single { it.path == "/session/s1/permissions/p1" }.body).jsonObject.getValue("response").jsonPrimitive.content)
        // The alarm fires once; the receiver set the next one.
        assertTrue(alarms.scheduledAlarms.any { shadowOf(it.operation).savedIntent.getStringExtra("schedule_id") == schedule.id })
        // The user is told the scheduled prompt's session completed.
        val completed = app.getString(com.dalvaro.andcode.R.string.notif_session_completed)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        val deadline = System.currentTimeMillis() + 20_000
        // Polls for up to 20 s, because the completion notification can come after the run is
        // recorded.
        while (notifications.allNotifications.none { it.extras.getString("android.text") == completed } && System.currentTimeMillis() < deadline) Thread.sleep(50)
        // single() also checks that the completion is not announced twice; its title is the
        // schedule's name.
        assertEquals("Nightly", notifications.allNotifications.single { it.extras.getString("android.text") == completed }.extras.getString("android.title"))
    }

    @Test
    fun aSessionErrorFailsTheRunAndNotifies() {
        // The stream carries only a session.error and no idle event, so the error alone must end
        // the run.
        connect(
            """
            |data: {"directory":"/w","payload":{"type":"session.error","properties":{"sessionID":"s1","error":{"name":"ProviderAuthError","data":{"message":"key expired"}}}}}
            |
            |""".trimMargin(),
        )
        val schedule = Schedule(name = "Nightly", prompt = "run the tests", runtimeId = "desk", directory = "/w", cron = "0 3 * * *")
        vm.save(schedule)

        val run = fire(schedule)
        assertEquals(RunStatus.FAILED, run.status)
        // The run keeps the message from the error's data, not its name.
        assertEquals("key expired", run.error)
        // The notification follows the recorded run.
        assertNotNull(notification("key expired"))
    }

    @Test
    fun aFailedAutoApproveAsksTheUser() {
        connect(permissionThenIdle)
        // The server refuses the schedule's own reply.
        server.on("POST", "/session/s1/permissions/p1", 500, """{"error":"boom"}""")
        val schedule = Schedule(name = "Nightly", prompt = "run the tests", runtimeId = "desk", directory = "/w", cron = "0 3 * * *", autoApprove = true)
        vm.save(schedule)

        fire(schedule)
        // With its reply refused, the user is asked instead.
        val asks = app.getString(com.dalvaro.andcode.R.string.notif_permission_text, "bash")
        // The text is formatted with "bash", the permission named in the streamed request.
        assertEquals("Nightly", notification(asks)?.extras?.getString("android.title"))
    }

    @Test
    fun anUnreachableServerGetsARetryAlarmInsteadOfARun() {
        // The connection is saved and then the server closed, so the run's first request cannot
        // connect.
        connect("")
        server.close()
        val schedule = Schedule(name = "Nightly", prompt = "run the tests", runtimeId = "desk", cron = "0 3 * * *")
        vm.save(schedule)
        val alarm = alarms.scheduledAlarms.first { shadowOf(it.operation).savedIntent.getStringExtra("schedule_id") == schedule.id }
        alarms.fireAlarm(alarm)
        shadowOf(Looper.getMainLooper()).idle()
        // Builds the service from the receiver's recorded start, as fire does, but does not wait
        // for a run.
        Robolectric.buildService(ScheduleExecutionService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        val deadline = System.currentTimeMillis() + 20_000
        // Only alarms tagged schedule_attempt 1 count; the schedule's own alarm lacks the extra
        // and reads as 0.
        fun retries() = alarms.scheduledAlarms.filter { shadowOf(it.operation).savedIntent.getIntExtra("schedule_attempt", 0) == 1 }
        while (retries().isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(50)
        // Exactly one retry alarm, and it belongs to this schedule.
        assertEquals(schedule.id, retries().single().let { shadowOf(it.operation).savedIntent.getStringExtra("schedule_id") })
        // An unreachable server records no run; the retry alarm is the only trace.
        assertTrue(vm.runs().value.none { it.scheduleId == schedule.id })
    }

    private fun startService(schedule: Schedule, automatic: Boolean) {
        // Starts the service directly with no alarm; schedule_automatic tells an alarm start from
        // a manual "run now" start.
        val intent = Intent(app, ScheduleExecutionService::class.java)
            .putExtra("schedule_id", schedule.id)
            .putExtra("schedule_automatic", automatic)
        Robolectric.buildService(ScheduleExecutionService::class.java, intent).create().startCommand(0, 1)
    }

    @Test
    fun aSwitchedOffScheduleRunsOnlyWhenAskedAndAMissingRuntimeIsReported() {
        connect("""
            |data: {"directory":"/w","payload":{"type":"session.idle","properties":{"sessionID":"s1"}}}
            |
            |""".trimMargin())
        // enabled = false switches off the automatic start only.
        val off = Schedule(name = "Off", prompt = "run the tests", runtimeId = "desk", directory = "/w", cron = "0 3 * * *", enabled = false)
        vm.save(off)
        // Its alarm does nothing; run now still runs it.
        startService(off, automatic = true)
        startService(off, automatic = false)
        val deadline = System.currentTimeMillis() + 20_000
        while (vm.runs().value.none { it.scheduleId == off.id && !it.isInProgress() } && System.currentTimeMillis() < deadline) Thread.sleep(50)
        // A single SUCCEEDED run: the automatic start recorded none, and the manual one completed
        // on the idle frame.
        assertEquals(listOf(RunStatus.SUCCEEDED), vm.runs().value.filter { it.scheduleId == off.id }.map { it.status })
        // One call to /session, so the automatic start never opened a session.
        assertEquals(1, server.calls.count { it.path == "/session" })

        // A runtime that is gone is not retried: the user is told why the prompt did not run.
        val orphan = Schedule(name = "Orphan", prompt = "run the tests", runtimeId = "gone", cron = "0 3 * * *")
        vm.save(orphan)
        startService(orphan, automatic = true)
        // The expected text nests the missing-runtime reason, naming "gone", inside the
        // not-started message.
        val text = app.getString(com.dalvaro.andcode.R.string.schedule_run_not_started, app.getString(com.dalvaro.andcode.R.string.schedule_blocked_runtime_missing, "gone"))
        assertNotNull(notification(text))
        // No alarm tagged as a retry was set for the missing runtime.
        assertTrue(alarms.scheduledAlarms.none { shadowOf(it.operation).savedIntent.getIntExtra("schedule_attempt", 0) == 1 })
        assertTrue(vm.runs().value.none { it.scheduleId == orphan.id })
    }
}
