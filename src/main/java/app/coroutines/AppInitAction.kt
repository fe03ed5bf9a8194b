/*
 * Dispatches one-argument callbacks on the application by the integer kind: kind 0 sets up the
 * Koin container, kind 1 checks a runtime binary by its version output, kinds 2 to 4 read or clear
 * session activity, and the rest look up string resources. Each branch casts p1 to the type it
 * needs, so an argument of the wrong type fails with ClassCastException. Kind 3 cancels the
 * stalled notification under the same id that NotificationAction kind 1 posts it with.
 */
package app.coroutines

import com.dalvaro.andcode.AndCodeApplication
import app.di.coreModule
import app.di.featureModule
import notifications.PushNotificationController
import session.SessionState
import android.app.Application
import android.content.Context
import org.koin.core.KoinApplication
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.logger.Level
import org.koin.core.module.Module
import org.koin.dsl.binds
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlin.time.DurationUnit
import kotlin.time.TimeSource

/** One-argument callbacks bound to the application, selected by [kind]. */
@OptIn(KoinInternalApi::class)
class AppInitAction(
    private val application: AndCodeApplication,
    private val kind: Int,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        val it = application
        return when (kind) {
            0 -> {
                p1 as KoinApplication
                val koin = p1.koin
                val logger = koin.logger
                val info = Level.INFO
                // The INFO check lets both the log line here and the timing below be skipped when
                // the logger is set above INFO.
                if (logger.level <= info) {
                    logger.display(info, "[init] declare Android Context")
                }
                // Module that provides the application as the Android context
                val contextModule = Module(false)
                contextModule.single<Application> { application } binds arrayOf(Context::class)
                // The context module is loaded on its own first, with overriding allowed and no
                // eager instances created, the same flags used for the app modules.
                koin.loadModules(listOf(contextModule), true, false)
                val modules = listOf(coreModule, featureModule)
                val allowOverride = true // KoinApplication's default, kept private by the library
                if (logger.level <= info) {
                    // Only this path measures how long module loading takes; a monotonic mark is
                    // used so wall clock changes cannot skew the elapsed time.
                    val mark = TimeSource.Monotonic.markNow()
                    koin.loadModules(modules, allowOverride, false)
                    val elapsed = mark.elapsedNow()
                    // The summary is built but not passed on to the logger
                    val summary = "Started " + koin.instanceRegistry.instances.size +
                        " definitions in " + elapsed.toDouble(DurationUnit.MICROSECONDS) / 1000.0 + " ms"
                } else {
                    koin.loadModules(modules, allowOverride, false)
                }
                Unit
            }
            1 -> {
                val binary = p1 as File
                // The candidate is run by its file name under /usr/local/bin, not at the File's
                // own path, with a limit of 30 passed to the runner.
                val result = it.commandRunner.execute("/usr/local/bin/" + binary.name + " --version", 30L)
                if (result.exitCode == 0) {
                    // On exit code 0 the result is the first non-blank output line, for example
                    // "1.2.3" from the output "\n1.2.3\n"; output made only of blank lines throws
                    // IllegalStateException.
                    result.output.lineSequence().firstOrNull { line -> !line.isBlank() }
                        ?: throw IllegalStateException("OpenCode update candidate returned no version")
                } else {
                    // A non-zero exit throws IllegalArgumentException carrying the command output.
                    throw IllegalArgumentException("OpenCode update candidate validation failed: ${result.output}")
                }
            }
            // True when the session id is in the current set of running sessions; kind 4 makes the
            // same check.
            2 -> p1 as String in it.sessionActivity().state.value.runningSessions
            3 -> {
                p1 as String
                val appViewModel = it.sessionActivity()
                // A blank id skips the state update, but the notification cancel below still runs.
                if (!p1.isBlank()) {
                    val flow = appViewModel.state
                    // Retries compareAndSet until no other writer has changed the state between
                    // the read and the write, so concurrent updates are not lost.
                    do {
                        val current = flow.value as SessionState
                    } while (!flow.compareAndSet(
                            current,
                            current.copy(
                                runningSessions = current.runningSessions - p1,
                                stalledSessions = current.stalledSessions - p1,
                            ),
                        )
                    )
                }
                val notifications = it.notificationController()
                val notificationId = PushNotificationController.notificationId(p1, "stalled")
                notifications.notificationManager.cancel(null, notificationId)
                Unit
            }
            4 -> p1 as String in it.sessionActivity().state.value.runningSessions
            // Kind 5 and any other kind treat p1 as a string resource id.
            5 -> it.getString(p1 as Int)
            else -> it.getString(p1 as Int)
        }
    }
}
