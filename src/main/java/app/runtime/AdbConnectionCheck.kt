/*
 * Runs an adb connect job for the device through the owner's client and counts it as connected
 * only if the exit code is 0 and the output contains "connected" in any case. On success it
 * records the device index in the registry and publishes ConnectedState.
 */
package app.runtime

class AdbConnectionCheck(private val owner: NetworkDiscovery, private val deviceIndex: Int) {
    suspend fun check(): Boolean {
        return (owner.client.execute("adb", AdbConnectJob(owner, deviceIndex, null)) as LocalRuntimeCommandResult).let { it.exitCode == 0 && it.output.contains("connected", true) }.also { connected ->
            if (connected) {
                owner.registry.record(deviceIndex)
                owner.stateFlow.value = ConnectedState(deviceIndex)
            }
        }
    }
}
