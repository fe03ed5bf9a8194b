package app.coroutines

import com.dalvaro.andcode.AndCodeApplication
import kotlinx.coroutines.flow.collectLatest

class RuntimeObserverTask(val application: AndCodeApplication) {
    /**
     * A new KeepAliveStarter is built for each value of keepAliveRequired.
     */
    suspend operator fun invoke() {
        // A newer value cancels a pending delayed stop
        application.codexRuntime.keepAliveRequired.collectLatest { KeepAliveStarter(application).emit(it) }
    }
}
