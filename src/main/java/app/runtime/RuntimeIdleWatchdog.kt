/*
 * Polls the local runtime until the scope ends, passes each status and work flag to the service,
 * and stops the runtime through the command worker once it has been idle long enough. Idle time is
 * kept in the service's shared idleTimer, so it carries across iterations. While idleStopArmed is
 * set, enough consecutive Stopped polls restart the manager.
 */
package app.runtime

import com.dalvaro.andcode.runtime.local.LocalRuntimeService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import app.agent.status.Broken
import app.agent.status.Ready
import app.agent.status.Starting
import app.agent.status.Stopped
import app.agent.status.UnsupportedAbi

class RuntimeIdleWatchdog(private val service: LocalRuntimeService) {
    suspend fun run(scope: CoroutineScope) {
        val idle = IdleTracker()
        while (scope.isActive) {
            val current = service.manager.status()
            val running = service.runtimeWork.running.value
            // The loop sleeps 60 s when the runtime is ready and not working, broken, unsupported
            // or starting. Otherwise it sleeps 5 s, for example while work is running or the
            // runtime is stopped.
            delay(if (current is Ready && !running || current is Broken || current is UnsupportedAbi || current is Starting) 60_000L else 5_000L)
            val status = service.manager.status()
            val working = service.runtimeWork.running.value
            service.applyStatus(status, working)
            val foreground = service.appForeground.isForeground.value
            val adbConnected = service.app.networkDiscovery().connectionState.value is ConnectedState
            val safeToStop = status is Ready && !working && !foreground && !adbConnected
            // Remember when the runtime first became idle; forget it as soon as it is not
            val timer = service.idleTimer
            val now = timer.clock()
            val idleSince = if (safeToStop) timer.idleSince ?: now else null
            timer.idleSince = idleSince
            // For example, idleSince 1,000 and now 901,000 gives 900,000 ms, which exactly meets
            // the 15-minute limit below.
            val idleFor = if (idleSince != null) now - idleSince else 0L
            // The preference defaults to on. After scheduling the stop, the watchdog disarms
            // restarts and returns, which ends the loop.
            if (service.app.agentConfig.sharedPreferences.getBoolean("local_runtime_idle_stop_enabled", true) && safeToStop && idleFor >= 900_000L) {
                service.idleStopArmed = false
                service.serviceScope.launch(Dispatchers.IO) { LocalRuntimeCommandWorker(service.appContext).enqueueStop(cancelCurrentWork = false) }
                return
            }
            if (service.idleStopArmed) {
                if (status is Stopped) {
                    // Counts consecutive Stopped polls; any other status resets the count.
                    if (++idle.count >= idle.threshold) {
                        idle.count = 0
                        service.manager.start()
                    }
                } else {
                    idle.count = 0
                }
            }
        }
    }
}
