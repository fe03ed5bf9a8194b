/*
 * Runs an adb command through the client for the given port, publishing a running state first,
 * then either a paired state or a pairing error.
 */
package app.runtime

suspend fun NetworkDiscovery.runAdbCommand(port: Int, arguments: String): Result<Unit> {
    stateFlow.value = TokenKey.AdbPairingRunning(port)
    val result = client.execute("adb", AdbPairCommand(port, this, arguments, null))
    // Only exit code zero counts as success; any other code takes the error branch.
    return if (result.exitCode == 0) {
        stateFlow.value = PairedState(port)
        Result.success(Unit)
    } else {
        // Blank output falls back to the client's message for the shown error.
        val failureMessage = result.output.takeIf { it.isNotBlank() }
            ?: client.fallbackMessage()
        stateFlow.value = ErrorResult.AdbPairing(failureMessage)
        Result.failure(RuntimeException(result.output))
    }
}
