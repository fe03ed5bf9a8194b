package app.ui

import android.net.nsd.NsdManager
import androidx.compose.runtime.MutableState
import app.speech.ProxyHolder

suspend fun NsdManager.runNsdDiscovery(
    resultState: MutableState<DiscoveryResult?>,
) {
    // Suspends while discovery keeps emitting. Each result overwrites the last, so only the latest
    // is kept.
    ProxyHolder(this).discoverServices().collect { result: DiscoveryResult ->
        resultState.value = result
    }
}
