/*
 * Builds a value chosen by the numeric id fixed at construction, with each instance acting as a
 * two-argument function. Ids 0 to 7 only combine their two arguments: booleans, contexts with
 * elements, equality, counters and markers. Every higher id treats the first argument as a
 * ClientConfig. It pulls each dependency through resolve with the wanted class, so every object
 * graph is assembled from other definitions registered in the same config. The graphs chain
 * together: the backend registry needs the runtime manager, and the repositories need the backend
 * registry and the coroutine scope. Those types must therefore be resolvable whenever a branch
 * that uses them runs.
 */
package app.coroutines2

import accessors.CredentialAccessor
import accessors.SettingsAccessor
import android.os.Build
import app.runtime.ArchiveExtractor
import app.runtime.CommandExecutor
import app.runtime.ConfigStore
import app.runtime.DownloadSettings
import app.runtime.HttpDownloader
import app.runtime.LaunchDefaults
import app.runtime.LocalBackend
import app.runtime.LocalServer
import app.runtime.ProviderStore
import app.runtime.ReadWriteGuard
import app.runtime.ReleaseChecker
import app.runtime.RuntimeBridge
import app.runtime.RuntimeDownloader
import app.runtime.RuntimeInstaller
import app.runtime.RuntimeManager
import app.runtime.RuntimeNotifier
import app.runtime.RuntimePreferences
import app.runtime.RuntimeUpdater
import app.runtime.ScopeContexts
import backend.Backend
import backend.BackendRegistry
import backend.BackendSettings
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.core.api.GitHubApiClient
import contexts.ContextOps
import coroutine.CoroutineContext
import coroutine.Element
import credentials.CredentialStore
import di.scope.ClientConfig
import dispatchers.IoDispatcher
import downloads.CredentialActions
import downloads.DownloadTask
import okhttp3.OkHttpClient
import parallel.Marker
import repos.GitHubRepository
import repos.ProviderCache
import repos.ProviderRepository
import repos.RepoSettings
import repos.SessionCache
import repos.SessionRepository
import repos.SettingsActions
import settings.AppSettings
import ui.SettingsBinding
import ui.SystemServices
import update.UpdateChecker
import java.io.File

/**
 * Two-argument function selected by [id]: ids 0 to 7 are context fold steps,
 * the remaining ids build single definitions from a [ClientConfig].
 */
class DefinitionFactory(val id: Int) : (Any?, Any?) -> Any? {

    override fun invoke(first: Any?, second: Any?): Any? {
        // Each branch casts its arguments directly, so an argument of the wrong type throws
        // ClassCastException instead of yielding null.
        return when (id) {
            // The second argument is ignored, and the first is returned unchanged.
            0 -> first as Boolean
            // Ids 1 and 2 do the same thing: they add the element to the running context with
            // plus.
            1 -> (first as CoroutineContext).plus(second as Element)
            2 -> (first as CoroutineContext).plus(second as Element)
            3 -> first == second
            // Increments a running count, for example 3 becomes 4.
            4 -> (first as Int) + 1
            // For a ThreadContextElement, a non-Int first value, null included, counts as 1. A
            // count of 0 returns the element itself, and any other count goes up by one: first 2
            // gives 3, and null gives 2. Elements of other types pass first through unchanged.
            5 -> {
                val element = second as Element
                if (element is ThreadContextElement) {
                    val count = first as? Int ?: 1
                    if (count == 0) element else count + 1
                } else {
                    first
                }
            }
            // Keeps the first ThreadContextElement seen: once first is non-null, later elements
            // are ignored.
            6 -> {
                val found = first as ThreadContextElement?
                val element = second as Element
                found ?: (element as? ThreadContextElement)
            }
            7 -> first as Marker
            8 -> {
                val scope = first as ClientConfig
                val runtimeDir = scope.resolve(null, null, File::class) as File
                // Uses the device's first supported ABI, or an empty string when the list is
                // empty.
                val abi = Build.SUPPORTED_ABIS.firstOrNull() ?: ""
                val client = scope.resolve(null, null, OkHttpClient::class) as OkHttpClient
                val downloadSettings = scope.resolve(null, null, DownloadSettings::class) as DownloadSettings
                // The download task's HTTP downloader shares the same OkHttpClient that the
                // release checker below uses.
                val downloadTask = DownloadTask(HttpDownloader(client), null, 1)
                val settingsActions = SettingsActions(2, downloadSettings)
                val guard = scope.resolve(null, null, ReadWriteGuard::class) as ReadWriteGuard
                // This executor goes to the downloader. A second one is resolved for the manager
                // below, and whether both are the same object depends on the config.
                val downloadExecutor = scope.resolve(null, null, CommandExecutor::class) as CommandExecutor
                val downloader = RuntimeDownloader(runtimeDir, abi, downloadTask, settingsActions, guard, downloadExecutor)
                // The updater pairs a release checker with the downloader built just above, so
                // updates are downloaded into the same runtime directory and ABI.
                val updater = RuntimeUpdater(ReleaseChecker(client), downloader)
                // static read kept before the manager is built
                RuntimeManager.shared
                val installer = scope.resolve(null, null, RuntimeInstaller::class) as RuntimeInstaller
                val extractor = scope.resolve(null, null, ArchiveExtractor::class) as ArchiveExtractor
                val executor = scope.resolve(null, null, CommandExecutor::class) as CommandExecutor
                // The manager gets the same runtime directory and ABI as its downloader, so both
                // work on one installation.
                RuntimeManager(runtimeDir, abi, installer, extractor, updater, null, executor, 420)
            }
            9 -> {
                val scope = first as ClientConfig
                RuntimePreferences(ScopeContexts.contextOf(scope))
            }
            10 -> {
                val scope = first as ClientConfig
                val backendSettings = scope.resolve(null, null, BackendSettings::class) as BackendSettings
                val manager = scope.resolve(null, null, RuntimeManager::class) as RuntimeManager
                val executor = scope.resolve(null, null, CommandExecutor::class) as CommandExecutor
                // The bridge wraps the RuntimeManager resolved from the config, which id 8 can
                // build.
                val bridge = RuntimeBridge(manager, executor, null, 10)
                val runtimeDir = scope.resolve(null, null, File::class) as File
                val installer = scope.resolve(null, null, RuntimeInstaller::class) as RuntimeInstaller
                // The bound reference installer::installedRuntime is called only when the server
                // uses it, so it reflects the runtime installed at that time.
                val localServer = LocalServer(runtimeDir, installer::installedRuntime, LaunchDefaults)
                val localBackend = LocalBackend(localServer)
                val application = ScopeContexts.contextOf(scope).applicationContext as AndCodeApplication
                // The local backend comes first and the application's default backend second. The
                // applicationContext cast throws if the application is not an AndCodeApplication.
                val backends: List<Backend> = listOf(localBackend, application.defaultBackend())
                BackendRegistry(backendSettings, bridge, backends)
            }
            11 -> {
                // This branch ignores both arguments. It combines a fresh supervisor job with
                // IoDispatcher, so each call yields a new scope.
                val job = CoroutineHelpers.supervisorJob()
                // static read kept before the scope is built
                DispatcherRegistry.default
                CoroutineHelpers.scopeOf(ContextOps.plus(job, IoDispatcher))
            }
            12 -> {
                val scope = first as ClientConfig
                val settings = scope.resolve(null, null, AppSettings::class) as AppSettings
                // The settings accessor wraps the AppSettings from the config, and the API client
                // reuses the shared OkHttpClient.
                val settingsAccessor = SettingsAccessor(settings, 1)
                val client = scope.resolve(null, null, OkHttpClient::class) as OkHttpClient
                GitHubApiClient(settingsAccessor, client)
            }
            13 -> {
                val scope = first as ClientConfig
                // Resolves the AppSettings definition and casts it to RepoSettings, so the
                // AppSettings instance must also implement RepoSettings.
                scope.resolve(null, null, AppSettings::class) as RepoSettings
            }
            14 -> {
                val scope = first as ClientConfig
                val client = scope.resolve(null, null, GitHubApiClient::class) as GitHubApiClient
                val coroutineScope = scope.resolve(null, null, CoroutineScope::class) as CoroutineScope
                val repoSettings = scope.resolve(null, null, RepoSettings::class) as RepoSettings
                // The repository receives the API client from id 12, the shared coroutine scope
                // and the repository settings from id 13.
                GitHubRepository(client, coroutineScope, repoSettings)
            }
            15 -> {
                val scope = first as ClientConfig
                val registry = scope.resolve(null, null, BackendRegistry::class) as BackendRegistry
                val coroutineScope = scope.resolve(null, null, CoroutineScope::class) as CoroutineScope
                val sessionCache = scope.resolve(null, null, SessionCache::class) as SessionCache
                // The session repository combines the backend registry, the shared scope and the
                // session cache from id 22.
                SessionRepository(registry, coroutineScope, null, sessionCache)
            }
            16 -> {
                val scope = first as ClientConfig
                val credentials = scope.resolve(null, null, CredentialStore::class) as CredentialStore
                val registry = scope.resolve(null, null, BackendRegistry::class) as BackendRegistry
                val coroutineScope = scope.resolve(null, null, CoroutineScope::class) as CoroutineScope
                // The three accessors and the actions object all wrap the same credential store
                // and differ only by their integer argument.
                val firstAccessor = CredentialAccessor(credentials, 0)
                val secondAccessor = CredentialAccessor(credentials, 1)
                val credentialActions = CredentialActions(2, credentials)
                val thirdAccessor = CredentialAccessor(credentials, 2)
                val providerCache = scope.resolve(null, null, ProviderCache::class) as ProviderCache
                // The provider repository draws on the backend registry, the credential store and
                // the provider cache from id 21.
                ProviderRepository(
                    registry, coroutineScope, firstAccessor, null, secondAccessor,
                    credentialActions, thirdAccessor, null, null, providerCache, 32300
                )
            }
            17 -> {
                val scope = first as ClientConfig
                // AppSettings is built from the config's Android context; ids 12, 13, 18, 23 and
                // 24 resolve it.
                AppSettings(ScopeContexts.contextOf(scope))
            }
            18 -> {
                val scope = first as ClientConfig
                val settings = scope.resolve(null, null, AppSettings::class) as AppSettings
                SettingsBinding(settings)
            }
            19 -> {
                val scope = first as ClientConfig
                SystemServices(ScopeContexts.contextOf(scope))
            }
            20 -> {
                val scope = first as ClientConfig
                CredentialStore(ScopeContexts.contextOf(scope))
            }
            21 -> {
                val scope = first as ClientConfig
                ProviderCache(ScopeContexts.contextOf(scope))
            }
            22 -> {
                val scope = first as ClientConfig
                SessionCache(ScopeContexts.contextOf(scope))
            }
            23 -> {
                val scope = first as ClientConfig
                // static read kept before the store is built
                ConfigStore.shared
                val settings = scope.resolve(null, null, AppSettings::class) as AppSettings
                // The store is built over the AppSettings resolved from the config.
                ConfigStore(settings)
            }
            24 -> {
                val scope = first as ClientConfig
                // static read kept before the store is built
                ProviderStore.shared
                val settings = scope.resolve(null, null, AppSettings::class) as AppSettings
                // The provider store, like the config store, is built over AppSettings.
                ProviderStore(settings)
            }
            25 -> {
                val scope = first as ClientConfig
                // Points to the runtime folder inside the app's files directory. Ids 8 and 10
                // resolve a File from the config, which this branch can supply.
                File(ScopeContexts.contextOf(scope).filesDir, "runtime")
            }
            26 -> {
                val scope = first as ClientConfig
                val context = ScopeContexts.contextOf(scope)
                val coroutineScope = scope.resolve(null, null, CoroutineScope::class) as CoroutineScope
                val client = scope.resolve(null, null, OkHttpClient::class) as OkHttpClient
                // The update checker shares the scope and the HTTP client with the repositories.
                UpdateChecker(context, coroutineScope, client)
            }
            // Needs no config: each call creates a new client.
            27 -> OkHttpClient()
            // Each call creates a new guard.
            28 -> ReadWriteGuard()
            else -> {
                // Every id not matched above, including ids above 28 and negative ids, builds a
                // RuntimeNotifier.
                val scope = first as ClientConfig
                RuntimeNotifier(ScopeContexts.contextOf(scope))
            }
        }
    }
}
