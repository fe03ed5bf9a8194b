/*
 * Serves no-argument lookups and actions on the application, chosen by kind: storage roots,
 * session and settings reads, profile and network lookups, view model construction, a session
 * sync, and bundles of runtime and environment controls. Kinds 19 and 21 wire ServiceFactory and
 * AppInitAction instances of other kinds into the bundles they build, so the meanings of those
 * kinds must stay in step. Each call builds a new object or reads current state, and this class
 * caches nothing between calls.
 */
package app.coroutines

import actions.ApplicationTask
import android.content.Context
import android.content.pm.PackageManager
import android.net.nsd.NsdManager
import android.os.Build
import android.os.Environment
import com.dalvaro.andcode.AndCodeApplication
import environment.EnvironmentControls
import java.io.File
import overview.SessionOverviewModel
import profiles.ProfileListModel
import app.settings2.SettingsStore
import com.dalvaro.andcode.core.storage.DeviceStorage.Mounts as StorageRoots
import app.settings3.ProviderAuthViewModel
import support.RuntimeControls

/** No-argument factories and actions bound to the application, selected by [kind]. */
class ServiceFactory(
    private val application: AndCodeApplication,
    private val kind: Int,
) : () -> Any? {
    override fun invoke(): Any? {
        val it = application
        return when (kind) {
            0 -> {
                val storageAccess = it.deviceStorageAccess
                // From Android 11 (R) access depends on all-files access, and on earlier versions
                // on the READ_EXTERNAL_STORAGE grant; if either is missing, the unavailable roots
                // are returned.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (!Environment.isExternalStorageManager()) return StorageRoots.unavailable
                } else if (storageAccess.context.checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    return StorageRoots.unavailable
                }
                // runCatching turns a failure while reading the primary directory into null.
                val primaryRoot = runCatching { Environment.getExternalStorageDirectory() }.getOrNull()
                val rootDirectory = File("/storage")
                // Each root is kept only if it is an existing directory, so either one can be
                // null.
                StorageRoots(primaryRoot?.takeIf { it.isDirectory }, rootDirectory.takeIf { it.isDirectory })
            }
            1 -> it.sessionActivity().state.value.runningSessions
            2 -> it.appSettings().snapshot()
            3 -> it.appSettings().snapshot()
            // Unlike the snapshot kinds, this reads one raw preference; both a missing key and a
            // stored null give an empty string.
            4 -> it.appSettings().config.sharedPreferences.getString("agent_instructions", "") ?: ""
            5 -> it.appSettings().snapshot()
            6 -> it.appSettings().snapshot()
            7 -> it.appSettings().snapshot()
            8 -> it.appSettings().snapshot()
            9 -> it.appSettings().snapshot()
            10 -> it.appSettings().snapshot()
            11 -> it.appSettings().snapshot()
            12 -> {
                val store = it.activeProfileStore()
                // Name of the profile whose id matches the selected connection, or null when none
                // matches.
                store.profiles().find { profile -> profile.id == store.selectedConnectionId() }?.name
            }
            // The as? cast gives null if the service is missing or is of another type.
            13 -> it.getSystemService(Context.NSD_SERVICE) as? NsdManager
            14 -> ProviderAuthViewModel(it.providerAuthRepository(), it.environmentMonitor()::refresh)
            15 -> SessionOverviewModel(it.sessionRepository(), it.sessionTracker())
            16 -> ProfileListModel(it.profileStore(), it.profileRepository())
            17 -> {
                it.sessionSync().syncAndRefresh()
                Unit
            }
            18 -> ProviderAuthViewModel(it.providerAuthRepository(), it.environmentMonitor()::refresh)
            // ServiceFactory kind 20 supplies the free space in filesDir and AppInitAction kind 5
            // resolves string resources, both on demand when the controls call them.
            19 -> RuntimeControls(
                it.runtimeUpdater().installState,
                it.runtimeUpdater().updateState,
                it.runtimeUpdater()::checkForUpdate,
                it.runtimeUpdater()::rollbackVersion,
                ServiceFactory(it, 20),
                it.runtimeController()::start,
                it.runtimeController()::stop,
                it.runtimeController()::restart,
                it.runtimeController()::update,
                it.runtimeController()::rollback,
                AppInitAction(it, 5),
            )
            20 -> it.filesDir.usableSpace
            // AppInitAction kind 6 falls into its string resource branch, like kind 5.
            21 -> EnvironmentControls(
                it.runtimeUpdater().installState,
                it.runtimeUpdater().updateState,
                ApplicationTask(it, null),
                it.runtimeController()::reinstall,
                it.runtimeController()::installFullDevelopmentTools,
                it.runtimeUpdater()::runtimeEnvironmentInstalled,
                it.runtimeUpdater()::fullDevelopmentToolsInstalled,
                it.runtimeController()::delete,
                AppInitAction(it, 6),
                it.serverConnection().discoveredServers,
                it.serverConnection()::pair,
                it.serverConnection()::connect,
                it.serverConnection()::disconnect,
                it.serverConnection()::startDiscovery,
            )
            else -> {
                // Any other kind, like kind 17, syncs sessions and returns Unit.
                it.sessionSync().syncAndRefresh()
                Unit
            }
        }
    }
}

/** The current settings values. */
private fun SettingsStore.snapshot() = settingsFlow.value
