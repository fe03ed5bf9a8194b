/*
 * Asks adb for the device state and records a connection in the owner's state flow.
 */
package app.runtime

import kotlinx.coroutines.flow.update

class AdbDeviceCheck(private val owner: AdbFeature) {
    suspend fun check(): Boolean {
        val result = owner.client.launch("adb") {
            owner.client.execute("adb get-state", 10L)
        }
        val connected = result.let { r ->
            r.exitCode == 0 && r.output.trim() == "device"
        }
        if (connected) {
            // The port comes from a PairedState, then pendingPort, then the registry; if none is
            // found, the state stays as it is, yet check still returns true.
            owner.stateFlow.update { current ->
                if (current is ConnectedState) current else ConnectedState(port = (current as? PairedState)?.port ?: owner.pendingPort ?: owner.registry.findPort() ?: return@update current)
            }
        }
        return connected
    }
}
