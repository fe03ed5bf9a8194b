/*
 * Runs one of several three-argument callbacks chosen by kind, each acting on the captured owner:
 * returning a semaphore permit, calling a function read from Compose state, publishing install
 * progress, rescheduling a local runtime check with backoff, starting a process, or saving a
 * disabled scheduled chat entry. Each branch casts its untyped arguments before any side effect,
 * so a wrong type throws ClassCastException first. Kind 5 returns the started Process, and the
 * others return Unit.
 */
package app.runtime.work

import androidx.compose.runtime.State
import app.agent.status.AgentId
import app.runtime.ChatAgent
import app.runtime.ChatViewModel
import app.runtime.DelayedManagerCheck
import app.runtime.InstallProgress
import app.runtime.InstallingProgress
import app.runtime.ProviderAuthConfig
import app.settings3.AppScreens
import app.ui.WorkspaceViewModel
import com.dalvaro.andcode.runtime.local.LocalRuntimeService
import java.io.File
import java.util.UUID
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore

/** Three-argument callback whose behaviour is selected by [kind]; [owner] is the captured receiver. */
class CallbackInvoker(val kind: Int, val owner: Any) : (Any?, Any?, Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? = when (kind) {
        0 -> {
            p1 as Throwable?
            p2 as Unit?
            p3 as CoroutineContext?
            (owner as Semaphore).release()
        }
        // The function is read from the State at call time, so the latest lambda held there is the
        // one invoked.
        1 -> {
            p1 as String
            p2 as Boolean
            p3 as Boolean
            ((owner as State<*>).value as (String, Boolean, Boolean) -> Unit).invoke(p1, p2, p3)
            Unit
        }
        // Replaces the whole state value with a copy carrying the new progress and message; the
        // AgentId argument is cast but not used.
        2 -> {
            p1 as Float?
            p2 as String
            p3 as AgentId?
            val state = (owner as ChatViewModel)._state
            state.value = state.value.copy(installProgress = InstallingProgress(p1, p2))
            Unit
        }
        // Same progress update as kind 2, but done through update, which retries the copy if the
        // flow's value changes concurrently.
        3 -> {
            p1 as Float?
            p2 as String
            p3 as AgentId?
            (owner as ProviderAuthConfig)._state.update {
                it.copy(installProgress = InstallProgress(p1, p2))
            }
        }
        4 -> {
            val service = owner as LocalRuntimeService
            p1 as Int?
            p2 as Long?
            val runDurationMs = p3 as Long
            // A stopped service is left alone: no counters change and no check is scheduled.
            if (service.running) {
                val backoff = service.backoff
                var delayMs = 0L
                // A run that lasted long enough clears the failure streak.
                if (runDurationMs >= backoff.resetAfterMs) {
                    backoff.failureCount = 0
                    backoff.lastFailureAt = 0L
                }
                val now = backoff.clock()
                // A failure more than resetAfterMs after the previous one starts a new streak at
                // 1; after a long run lastFailureAt is 0, so the gap is measured from zero.
                if (now - backoff.lastFailureAt > backoff.resetAfterMs) {
                    backoff.failureCount = 1
                } else {
                    backoff.failureCount++
                }
                backoff.lastFailureAt = now
                val failures = backoff.failureCount
                // For example, with a 1000 ms base, failure 1 waits 0, failure 2 waits 1000,
                // failure 4 waits 4000, and failure 10 or later waits 64000 unless maxDelayMs is
                // lower.
                if (failures > 1) {
                    // Doubles per further failure (at most 2^6 times the base), capped at the maximum.
                    val exponent = failures - 2
                    val multiplier = 1L shl (if (exponent > 6) 6 else exponent)
                    delayMs = (backoff.baseDelayMs * multiplier).coerceAtMost(backoff.maxDelayMs)
                }
                // The pending check is cancelled before the new one is launched, so job only
                // refers to the newest delayed check.
                service.job?.cancel()
                service.job = service.appContext.launch(
                    Dispatchers.IO,
                    block = DelayedManagerCheck(delayMs, service),
                )
            }
            Unit
        }
        5 -> {
            p1 as List<String>
            p2 as Map<String, String>
            p3 as File
            ProcessBuilder(p1)
                .directory(owner as File)
                .redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(p3))
                .apply {
                    // Clearing first drops every inherited variable, so the child process sees
                    // only what p2 supplies.
                    environment().clear()
                    environment().putAll(p2)
                }
                .start()
        }
        else -> {
            p1 as String
            p2 as String
            p3 as String?
            (owner as WorkspaceViewModel).chatViewModel?.let { chatState ->
                val store = chatState.provider.scheduleStore
                // The given id is reused only when the store already holds it as a disabled entry;
                // an unknown id, an enabled one, or no id at all gets a fresh random UUID.
                val targetId = (if (p3 != null) {
                    p3.takeIf { store.findEntry(it)?.enabled == false }
                } else {
                    null
                }) ?: UUID.randomUUID().toString()
                val entry = ChatAgent(
                    id = targetId,
                    agentId = p1,
                    prompt = AppScreens.sanitizePrompt(p2),
                    enabled = false,
                )
                // Replace the entry with the same id, or append it.
                val entries = store.entries
                val index = entries.value.indexOfFirst { it.id == entry.id }
                entries.value = if (index >= 0) {
                    entries.value.toMutableList().also { it[index] = entry }
                } else {
                    entries.value + entry
                }
                store.persist()
            }
            Unit
        }
    }
}
