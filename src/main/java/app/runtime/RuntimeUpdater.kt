package app.runtime

import android.content.Context
import app.agent.status.RuntimeStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

/**
 * Looks for a newer OpenCode for the local runtime and hands updates and rollbacks to the runtime
 * manager. [updateState] holds the last check's result.
 */
class RuntimeUpdater(private val context: Context, private val httpClient: OkHttpClient) {
    private val manager: LocalRuntimeManager
        get() = ((context as? LocalRuntimeApp) ?: context.applicationContext as LocalRuntimeApp).runtimeManager()

    private val updates = MutableStateFlow<UpdateCheckState?>(null)

    /** The runtime's status, which shows install and update progress. */
    val installState: StateFlow<RuntimeStatus> get() = manager.status

    val updateState: StateFlow<UpdateCheckState?> get() = updates

    /** Fetches the newest release; the result is kept in [updateState] and returned. */
    suspend fun checkForUpdate(): UpdateCheckState? = withContext(Dispatchers.IO) {
        val metadata = manager.loadMetadata() ?: return@withContext null.also { updates.value = null }
        val result = runCatching { manager.environment.releases.latest(metadata.abi.ifEmpty { manager.environment.deviceAbi }) }
        result.onFailure { manager.emit(OperationFailed("update-check", it.message ?: it.javaClass.simpleName)) }
        val release = result.getOrNull() ?: return@withContext updates.value
        updates.value = if (compareVersions(release.version, metadata.version) > 0) {
            UpdateAvailable(metadata.version, release)
        } else {
            UpToDate(metadata.version, release.version)
        }
        updates.value
    }

    /** Installs the release the last check found, if it found one. */
    suspend fun update(): Result<String> {
        val available = updates.value as? UpdateAvailable
        return manager.update(available?.release).also { if (it.isSuccess) updates.value = null }
    }

    suspend fun rollbackVersion(): Boolean = manager.rollbackVersion()

    fun runtimeEnvironmentInstalled(): Boolean =
        manager.loadMetadata() != null && manager.environment.rootfs.isDirectory

    fun fullDevelopmentToolsInstalled(): Boolean = manager.loadMetadata()?.hasFullDevelopmentTools() == true
}
