/*
 * Runs operations one at a time per name. Each name gets its own Mutex the first time it is used,
 * so two calls with the same name queue up while different names run side by side. The running set
 * holds every name whose block is running.
 */
package app.runtime

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.concurrent.ConcurrentHashMap

/** Runs the agent runtimes' named operations ("claude-install", "claude-update"), each one at a time, and says which are running. */
class StoreUpdater {
    private val locks = ConcurrentHashMap<String, Mutex>()

    private val runningState = MutableStateFlow<Set<String>>(emptySet())

    val running: StateFlow<Set<String>> get() = runningState

    suspend fun runOperation(name: String, block: suspend () -> Unit) {
        locks.getOrPut(name) { Mutex() }.withLock {
            runningState.update { it + name }
            try {
                block()
            } finally {
                // Removing the name in finally means a block that throws or is cancelled does not
                // leave its name marked as running.
                runningState.update { it - name }
            }
        }
    }

    suspend fun runTask(name: String, task: ClaudeCodeUpdater) = runOperation(name) { task.run() }
}
