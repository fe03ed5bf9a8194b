package app.ui

import android.net.nsd.NsdManager
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.withTimeout

suspend fun NsdManager.runNsdTimeoutDiscovery(
    resultState: MutableState<List<ServiceEndpoint>>,
    loadingState: MutableState<Boolean>,
) {
    // Discovery is bounded by the timeout; a timeout or failure is ignored.
    runCatching {
        // 10_000 ms, so discovery ends after ten seconds even if the flow never completes.
        withTimeout(10_000L) {
            runNsdDiscovery(resultState)
        }
    }
    // runCatching catches every Throwable, so loading is cleared after success, timeout or failure
    // alike.
    loadingState.value = false
}
