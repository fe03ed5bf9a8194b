package app.runtime

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Whether any of the app's activities is started, from the process lifecycle. */
object AppForeground : DefaultLifecycleObserver {
    private val state = MutableStateFlow(false)
    private var installed = false

    val isForeground: StateFlow<Boolean> get() = state

    /** Starts following the process lifecycle; call on the main thread. */
    fun install() {
        if (installed) return
        installed = true
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    override fun onStart(owner: LifecycleOwner) {
        state.value = true
    }

    override fun onStop(owner: LifecycleOwner) {
        state.value = false
    }
}
