/*
 * Suspends while collecting discovered endpoints into resultState, appending each one and keeping
 * only the first endpoint seen for each host and port pair.
 */
package app.ui

import android.net.nsd.NsdManager
import androidx.compose.runtime.MutableState

suspend fun NsdManager.runNsdDiscovery(
    resultState: MutableState<List<ServiceEndpoint>>,
) {
    discoverOpenCodeServices().collect { result: ServiceEndpoint ->
        resultState.value = (resultState.value + result).distinctBy { it.host to it.port }
    }
}
