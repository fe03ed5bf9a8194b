package app.runtime

class AdbPortResetJob(private val owner: NetworkDiscovery) {
    suspend fun run(): Result<Unit> {
        val result = owner.client.runLocked("adb", FileAgeComparator(owner, null))
        val registry = owner.registry
        // The saved port is removed and the state reset even when the command failed.
        synchronized(registry) {
            registry.sharedPreferences.edit().remove("adb_connection_port").apply()
        }
        owner.stateFlow.value = ChatOptions
        // A non-zero exit code becomes a failure whose message is the command output.
        return if (result.exitCode == 0) {
            Result.success(Unit)
        } else {
            Result.failure(RuntimeException(result.output))
        }
    }
}
