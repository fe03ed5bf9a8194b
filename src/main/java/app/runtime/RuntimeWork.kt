package app.runtime

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Runs the local runtime service's operations (install, restart, delete...) one after another in
 * [scope] and tells whether one is running, so idle stops and notifications can wait for it.
 */
class RuntimeWork(private val scope: CoroutineScope) {
    private val mutex = Mutex()
    private val runningState = MutableStateFlow(false)
    private val currentName = MutableStateFlow<String?>(null)

    val running: StateFlow<Boolean> get() = runningState

    /** True while an operation runs. */
    val status: StateFlow<Boolean> get() = runningState

    /** The name of the operation that runs, or null. */
    val current: StateFlow<String?> get() = currentName

    suspend fun execute(name: String, block: SuspendBlockRunner) {
        mutex.withLock {
            runningState.value = true
            currentName.value = name
            try {
                block.run()
            } finally {
                currentName.value = null
                runningState.value = false
            }
        }
    }

    fun launch(name: String, block: suspend () -> Unit): Job = scope.launch { execute(name, SuspendBlockRunner(block)) }
}
