package com.dalvaro.andcode.core.api

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/** Whether the server answered the last probe. */
enum class ConnectionStatus { CONNECTED, DISCONNECTED }

/**
 * Tracks the link to the server: the latency of a periodic probe and the rate of streamed
 * tokens over the last [windowMs]. Probes wait for the app to be in the foreground.
 */
class ConnectionQualityMonitor(
    private val scope: CoroutineScope,
    private val intervalMs: Long = 15_000L,
    private val windowMs: Long = 5_000L,
    private val awaitForeground: suspend () -> Unit = {},
    private val clock: () -> Long = System::currentTimeMillis,
) {
    private val state = MutableStateFlow(ConnectionQuality())
    val quality: StateFlow<ConnectionQuality> = state.asStateFlow()

    private val tokenTimes = ArrayDeque<Long>()
    private var job: Job? = null

    /** Counts one streamed token (a text or reasoning delta) now. */
    fun recordStreamToken() {
        val now = clock()
        val rate = synchronized(tokenTimes) {
            tokenTimes.addLast(now)
            while (tokenTimes.isNotEmpty() && now - tokenTimes.first() > windowMs) tokenTimes.removeFirst()
            tokenTimes.size * 1000.0 / windowMs
        }
        state.update { it.copy(tokensPerSecond = rate) }
    }

    /**
     * Runs [probe] every [intervalMs], replacing an earlier monitor. A probe that returns gives its
     * latency and CONNECTED; one that throws gives DISCONNECTED. The probe gets the attempt number.
     */
    fun startMonitoring(probe: suspend (attempt: Int) -> Unit) {
        job?.cancel()
        job = scope.launch {
            var attempt = 0
            while (isActive) {
                awaitForeground()
                val started = clock()
                val reached = runCatching { probe(attempt++) }.isSuccess
                ensureActive()
                state.update {
                    if (reached) {
                        it.copy(latencyMs = clock() - started, status = ConnectionStatus.CONNECTED)
                    } else {
                        it.copy(status = ConnectionStatus.DISCONNECTED)
                    }
                }
                delay(intervalMs)
            }
        }
    }
}
