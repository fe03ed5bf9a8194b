/*
 * Runs adb connect for one port through the runtime client, then reports the outcome both in the
 * shared state flow and in the returned Result.
 */
package app.runtime

internal suspend fun adbConnectCheck(runtime: NetworkDiscovery, port: Int): Result<Unit> {
    val result = runtime.client.execute("adb", AdbConnect(runtime, port, null)) as LocalRuntimeCommandResult
    val message = result.output
    // The prefix match ignores case, and a zero exit code alone is not enough.
    return if (result.exitCode == 0 && message.startsWith("connected", true)) {
        runtime.registry.register(port)
        runtime.stateFlow.value = ConnectedState(port)
        Result.success(Unit)
    } else {
        // Show a fallback description when adb printed nothing
        val error = if (message.isBlank()) runtime.client.describe() else message
        runtime.stateFlow.value = ErrorResult(error)
        Result.failure(RuntimeException(message))
    }
}
