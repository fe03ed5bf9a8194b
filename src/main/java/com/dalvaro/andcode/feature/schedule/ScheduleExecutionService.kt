/*
 * Runs scheduled prompts in a foreground service. onStartCommand posts the ongoing notification,
 * records the start id and launches runScheduleOrStop on an IO scope, so several schedules can run
 * at once. The companion holds the steps. runGuarded checks the schedule, readies its runtime with
 * prepare, opens a session and records a run, and on failure may arrange a retry or post a "not
 * run" notice. start sends the prompt and races an event watcher against a message poll under a
 * deadline. finish turns the outcome into the run's stored status and notifications, and aborts
 * the session on a timeout.
 */
package com.dalvaro.andcode.feature.schedule

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.os.SystemClock
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import app.agent.status.Broken
import app.agent.status.NotInstalled
import app.agent.status.ProviderLocation
import app.agent.status.Ready
import app.agent.status.SessionClient
import app.agent.status.UnsupportedAbi
import app.schedule2.Available
import app.schedule2.Blocked
import app.schedule2.ExecutionOutcome
import app.schedule2.ExecutionState
import app.schedule2.GaveUpResult
import app.schedule2.IdleOutcome
import app.schedule2.RunTimeout
import app.schedule2.ScheduleHandler
import app.schedule2.ScheduleStarter
import app.schedule2.ScopeHolder
import app.schedule2.SessionEventHandler
import app.schedule2.ScheduleFailure
import app.schedule2.Settled
import app.schedule2.awaitChannelPair
import app.schedule2.cancelSchedule
import app.schedule2.retrySchedule
import app.schedule2.runScheduleOrStop
import app.schedule2.startSchedule
import app.schedule2.syncAppCache
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.R
import com.dalvaro.andcode.core.api.PromptRequest
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import notifications.PushNotificationController
import schedule.RunStatus
import schedule.Schedule
import schedule.ScheduleRun

/**
 * Runs scheduled prompts in the foreground: each start opens a session on the schedule's
 * runtime, sends the prompt, watches the session until it settles and records the run.
 */
class ScheduleExecutionService : Service() {
    /**
     * Every companion step reaches the schedule store, connections and notifications through this
     * cast.
     */
    val app: AndCodeApplication get() = application as AndCodeApplication

    /** The latest start id of each schedule, so a finished run stops only its own start. */
    val startIds = StartIds()

    /**
     * SupervisorJob keeps one schedule's failed run from cancelling the others; onDestroy cancels
     * them all.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val scheduleId = intent?.getStringExtra(EXTRA_SCHEDULE_ID)
        // The name only fills the notification title; a missing id or a deleted schedule leaves it
        // empty.
        val title = scheduleId?.let { app.alarmScheduler.scheduleStore.getScheduleById(it)?.displayName() }
        val notification = NotificationCompat.Builder(this, PushNotificationController.CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_stat_andcode)
            .setContentTitle(getString(R.string.schedule_run_running, title.orEmpty()))
            .setOngoing(true)
            .build()
        // The notification controller creates the channel the notification is posted on.
        app.notificationController()
        // Foreground is entered before any early return, because a service started in the
        // foreground must call startForeground promptly even if it then stops. The data-sync type
        // is passed only on Android 10 and later.
        ServiceCompat.startForeground(
            this,
            NOTIFICATION_ID,
            notification,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC else 0,
        )
        // A start without a schedule id, a null intent included, calls stopSelfResult, which stops
        // the service only if this is the latest start, so later runs keep it alive.
        if (scheduleId == null) {
            stopSelfResult(startId)
            return START_NOT_STICKY
        }
        // A later start of the same schedule replaces the earlier id; recording comes before the
        // launch so startIdFor already has it when the run begins.
        startIds.record(scheduleId, startId)
        val attempt = intent.getIntExtra(EXTRA_ATTEMPT, 0)
        // Without extras the attempt is 0 and the run counts as automatic, as if an alarm had
        // started it.
        val automatic = intent.getBooleanExtra(EXTRA_AUTOMATIC, true)
        scope.launch { runScheduleOrStop(this@ScheduleExecutionService, scheduleId, attempt, automatic) }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    /**
     * A thread-safe map, since starts arrive on the main thread while runs go on IO threads.
     */
    class StartIds {
        private val ids = ConcurrentHashMap<String, Int>()

        fun record(scheduleId: String, startId: Int) {
            ids[scheduleId] = startId
        }

        /**
         * Null for a schedule never started by this service instance.
         */
        fun startIdFor(scheduleId: String): Int? = ids[scheduleId]
    }

    companion object {
        const val EXTRA_SCHEDULE_ID = "schedule_id"
        const val EXTRA_ATTEMPT = "schedule_attempt"
        const val EXTRA_AUTOMATIC = "schedule_automatic"
        private const val TAG = "ScheduleExecution"
        private const val NOTIFICATION_ID = 4207
        /**
         * With 3 attempts an automatic schedule gets attempts 0, 1 and 2, and attempt 2 gets no
         * retry.
         */
        private const val MAX_ATTEMPTS = 3
        /**
         * Retry delays grow with the attempt: 5 minutes before attempt 1 and 10 before attempt 2.
         */
        private const val RETRY_DELAY_MS = 5 * 60_000L
        private const val RUNTIME_START_TIMEOUT_MS = 3 * 60_000L
        /**
         * The poll wakes every 30 s; the event stream is joined again after POLL_INTERVAL_MS / 6 =
         * 5 s.
         */
        private const val POLL_INTERVAL_MS = 30_000L
        /**
         * The poll checks messages only after 60 s without events.
         */
        private const val QUIET_BEFORE_POLL_MS = 60_000L
        /**
         * 30 minutes without events gives up with INACTIVITY; 4 hours in all gives up with
         * DEADLINE.
         */
        private const val INACTIVITY_TIMEOUT_MS = 30 * 60_000L
        private const val DEADLINE_MS = 4 * 60 * 60_000L

        /** Runs the schedule now, whatever its times; "run now" in the schedule list. */
        @JvmStatic
        fun start(context: Context, scheduleId: String): Boolean =
            ScheduleStarter.startSchedule(context, scheduleId, attempt = 0, automatic = false)

        /**
         * One attempt of a schedule. An alarm of a schedule switched off since does nothing; a
         * runtime that cannot take the prompt now gets a later attempt when the run was automatic.
         */
        @JvmStatic
        suspend fun runGuarded(service: ScheduleExecutionService, scheduleId: String, attempt: Int, automatic: Boolean) {
            val store = service.app.alarmScheduler.scheduleStore
            // A schedule deleted since its alarm was set is skipped without notice.
            val schedule = store.getScheduleById(scheduleId) ?: return
            // Manual runs ignore enabled, so a switched-off schedule can still be run by hand.
            if (automatic && !schedule.enabled) return
            // Anything prepare throws becomes a retryable block; CancellationException is rethrown
            // so cancelling the scope still stops the coroutine.
            var state: ExecutionState = try {
                prepare(service, schedule)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Blocked(e.message ?: e.javaClass.simpleName, true)
            }
            val available = state as? Available
            if (available != null) {
                val client = available.client
                try {
                    // The schedule's directory wins; otherwise the server's working directory, or
                    // empty when it reports none.
                    val directory = schedule.directory ?: client.pathInfo().directory.orEmpty()
                    val session = client.createSession(directory, schedule.displayName())
                    // The run is recorded only after the session exists, so a failed createSession
                    // leaves no run, only a retryable block.
                    val run = store.startRun(schedule, session.id, client.id)
                    // A non-cancellation Exception rethrown from here is caught below and becomes
                    // a retryable block, so the run is recorded FAILED and may still be retried.
                    try {
                        startSchedule(service, client, schedule, run, automatic, ScheduleHandler())
                    } catch (e: Throwable) {
                        // A run left without an ending would show as running for ever.
                        store.updateRunStatus(run.id, if (e is CancellationException) RunStatus.CANCELLED else RunStatus.FAILED, e.message)
                        throw e
                    }
                    // Once the start returns there is no notice and no retry.
                    return
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    state = Blocked(e.message ?: e.javaClass.simpleName, true)
                }
            }
            // Here state is always Blocked: prepare only returns Available or Blocked, and each
            // failure above sets Blocked.
            val blocked = state as Blocked
            Log.w(TAG, "Schedule $scheduleId could not run: ${blocked.reason}")
            // Retryable blocks go to cancelSchedule with the attempt. An automatic run with
            // attempts left (attempt + 1 < 3) returns quietly, so only the last attempt or a
            // manual run notifies. Example: unreachable at attempt 0 gives no notice, at attempt 2
            // a notice. Non-retryable blocks, such as a missing runtime, notify at once.
            if (blocked.retryable) {
                cancelSchedule(service, scheduleId, attempt, automatic)
                if (automatic && attempt + 1 < MAX_ATTEMPTS) return
            }
            notifyNotRun(service, schedule, blocked.reason)
        }

        /**
         * Gives up this attempt: an automatic run gets a retry alarm as the next attempt until
         * [MAX_ATTEMPTS] are used, each later than the one before.
         */
        @JvmStatic
        fun cancel(service: ScheduleExecutionService, scheduleId: String, attempt: Int, automatic: Boolean) {
            // next is the attempt the retry alarm carries, and its delay is RETRY_DELAY_MS times
            // next: attempt 0 arms attempt 1 after 5 minutes. Manual runs and the last attempt arm
            // nothing.
            val next = attempt + 1
            if (automatic && next < MAX_ATTEMPTS) {
                service.app.alarmScheduler.scheduleRetry(scheduleId, next, RETRY_DELAY_MS * next)
            }
        }

        /** Finds the schedule's runtime and makes sure it can take a prompt. */
        private suspend fun prepare(service: ScheduleExecutionService, schedule: Schedule): ExecutionState {
            val connections = service.app.connections()
            // The schedule's runtime, else the selected connection; with neither the block is not
            // retryable, since waiting will not supply one.
            val runtimeId = schedule.runtimeId ?: connections.selectedFlow.value?.id
                ?: return Blocked(service.getString(R.string.schedule_blocked_no_runtime), false)
            val client = connections.findConnection(runtimeId)
                ?: return Blocked(service.getString(R.string.schedule_blocked_runtime_missing, runtimeId), false)
            // Only local runtimes are started here; remote ones go straight to the health check.
            if (client.location == ProviderLocation.LOCAL) {
                val manager = service.app.runtimeManager()
                if (manager.status() !is Ready) {
                    // Not installed, broken or unsupported ABI cannot change by the next attempt,
                    // so they are not retryable; other start results go on.
                    when (manager.start()) {
                        NotInstalled, is Broken, is UnsupportedAbi ->
                            return Blocked(service.getString(R.string.schedule_blocked_local_unavailable), false)
                        else -> Unit
                    }
                    // A null result, which includes running past RUNTIME_START_TIMEOUT_MS, is a
                    // retryable block, since the runtime may come up later.
                    withTimeoutOrNull(RUNTIME_START_TIMEOUT_MS) { syncAppCache(service) }
                        ?: return Blocked(service.getString(R.string.schedule_blocked_local_unavailable), true)
                }
            }
            // A failed health check is retryable: the server may be reachable at the next attempt.
            if (client.checkHealth().isFailure) {
                return Blocked(service.getString(R.string.schedule_blocked_unreachable, client.displayName), true)
            }
            return Available(client)
        }

        /**
         * Sends the prompt into the run's session and watches it through its events, with a
         * poll of its messages in case an event is missed, then records how the run ended.
         */
        @JvmStatic
        suspend fun start(
            service: ScheduleExecutionService,
            client: SessionClient,
            schedule: Schedule,
            run: ScheduleRun,
            notify: Boolean,
            handler: ScheduleHandler,
        ): ExecutionOutcome {
            // DEADLINE_MS bounds the watch; reaching it gives GaveUpResult(DEADLINE), and finish
            // runs for a timed-out outcome as for any other.
            val outcome = withTimeoutOrNull(DEADLINE_MS) {
                coroutineScope {
                    // UNDISPATCHED runs the watcher at once up to its first suspension, so it
                    // begins collecting events before promptAsync is called.
                    val events = async(start = CoroutineStart.UNDISPATCHED) {
                        watchEvents(service, client, schedule, run, notify, handler)
                    }
                    // A second path to an outcome, checking messages, for when the event stream
                    // misses the settling event.
                    val poll = async { retrySchedule(service, client, run, handler) as ExecutionOutcome }
                    // If promptAsync throws, coroutineScope cancels both children and the
                    // exception leaves start before finish.
                    client.promptAsync(
                        run.sessionId,
                        PromptRequest(
                            text = schedule.prompt,
                            providerId = schedule.providerId,
                            modelId = schedule.modelId,
                            agentId = schedule.agent,
                            variant = schedule.variant,
                        ),
                    )
                    // Whichever outcome awaitChannelPair returns is kept; both deferreds are then
                    // cancelled, since coroutineScope waits for its children and would otherwise
                    // not return.
                    val first = awaitChannelPair(events, poll)
                    events.cancel()
                    poll.cancel()
                    first
                }
            } ?: GaveUpResult(RunTimeout.DEADLINE)
            finish(service, client, schedule, run, outcome)
            return outcome
        }

        /** Collects the session's events until one settles the run; a dropped stream is joined again. */
        private suspend fun watchEvents(
            service: ScheduleExecutionService,
            client: SessionClient,
            schedule: Schedule,
            run: ScheduleRun,
            notify: Boolean,
            handler: ScheduleHandler,
        ): ExecutionOutcome {
            // One collector serves every rejoin of the stream.
            val collector = SessionEventHandler(run.sessionId, handler, schedule.autoApprove, service, notify, schedule, client)
            while (true) {
                try {
                    client.events().collect(collector)
                } catch (failure: ScheduleFailure) {
                    return Settled(failure.reason)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    // Other stream errors, like a normal end of the stream, fall through to a 5 s
                    // pause and a rejoin; the loop ends only by a settling or a cancellation.
                    Log.w(TAG, "Event stream of run ${run.id} failed", e)
                }
                delay(POLL_INTERVAL_MS / 6)
            }
        }

        /**
         * Checks the run's messages again and again once its session has been quiet for a
         * while: a finished reply settles the run, and a session quiet for too long is given up.
         */
        @JvmStatic
        suspend fun retry(
            service: ScheduleExecutionService,
            client: SessionClient,
            run: ScheduleRun,
            handler: ScheduleHandler,
        ): ExecutionOutcome {
            while (true) {
                delay(POLL_INTERVAL_MS)
                // lastEventAt is compared with elapsedRealtime, so it must hold values of that
                // clock.
                val quiet = SystemClock.elapsedRealtime() - handler.lastEventAt
                if (quiet < QUIET_BEFORE_POLL_MS) continue
                // A failed or empty fetch counts as no reply; the loop goes on, still under the
                // inactivity check.
                val last = runCatching { client.messages(run.sessionId).lastOrNull() }.getOrNull()?.info
                // Only the last message counts, and only an assistant one: an error settles with
                // its message (else its name) and abort flag, a completed time settles as idle,
                // and a reply in progress keeps polling.
                if (last != null && last.role == "assistant") {
                    val error = last.error
                    if (error != null) return Settled(ScopeHolder(error.message ?: error.name, error.isAbort))
                    if (last.time.completed != null) return Settled(IdleOutcome.INSTANCE)
                }
                // Example: events last seen 30 minutes ago and no finished reply give up with
                // INACTIVITY.
                if (quiet >= INACTIVITY_TIMEOUT_MS) {
                    Log.w(TAG, "Run ${run.id} quiet for $quiet ms")
                    return GaveUpResult(RunTimeout.INACTIVITY)
                }
            }
        }

        /**
         * Idle gives SUCCEEDED and a completion notice; an error gives CANCELLED without a notice
         * when it is an abort, else FAILED with a notice; any other outcome is taken as
         * GaveUpResult and stored as TIMED_OUT.
         */
        private suspend fun finish(
            service: ScheduleExecutionService,
            client: SessionClient,
            schedule: Schedule,
            run: ScheduleRun,
            outcome: ExecutionOutcome,
        ) {
            val store = service.app.alarmScheduler.scheduleStore
            val notifications = service.app.notificationController()
            val completion = (outcome as? Settled)?.completion
            when {
                completion == IdleOutcome.INSTANCE -> {
                    store.updateRunStatus(run.id, RunStatus.SUCCEEDED)
                    notifications.notifySessionCompleted(run.sessionId, schedule.displayName(), client.id)
                }
                completion is ScopeHolder -> {
                    store.updateRunStatus(run.id, if (completion.isAbort) RunStatus.CANCELLED else RunStatus.FAILED, completion.message)
                    if (!completion.isAbort) notifications.notifySessionEvent(run.sessionId, completion.message, client.id)
                }
                else -> {
                    // The agent may still be working: it is stopped so the run does not go on unseen.
                    runCatching { client.abortSession(run.sessionId) }
                    // The timeout's name, DEADLINE or INACTIVITY, is stored as the run's message.
                    val timeout = (outcome as GaveUpResult).timeout
                    store.updateRunStatus(run.id, RunStatus.TIMED_OUT, timeout.name)
                    notifications.notifySessionEvent(run.sessionId, service.getString(R.string.schedule_run_timed_out), client.id)
                }
            }
        }

        private fun notifyNotRun(service: ScheduleExecutionService, schedule: Schedule, reason: String) {
            val notifications = service.app.notificationController()
            val notification = NotificationCompat.Builder(service, PushNotificationController.CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_andcode)
                .setContentTitle(schedule.displayName())
                .setContentText(service.getString(R.string.schedule_run_not_started, reason))
                .setAutoCancel(true)
                .build()
            // The id comes from the schedule id, so a later failure of the same schedule replaces
            // its earlier notice instead of adding another.
            notifications.post("schedule-failed:${schedule.id}".hashCode(), notification)
        }
    }
}
