package com.dalvaro.andcode

import android.app.Application
import java.io.File
import app.agent.status.ConnectionManager
import app.agent.status.SessionClient
import app.coroutines.AppInitAction
import app.coroutines.NotificationAction
import app.coroutines.RequestHandler
import app.coroutines.RuntimeObserverTask
import app.diagnostics.CrashHandler
import app.github.GitHubStarClient
import app.github.GitHubStarRepository
import app.install.VoskModelStore
import app.permission.NotificationCanceller
import app.pullrequest.PullRequestStatusRepository
import app.runtime.AgentAccountManager
import app.schedule.ScheduleStore
import app.schedule2.AlarmScheduler
import app.runtime.AntigravityBackend
import app.runtime.AntigravityController
import app.runtime.ChatViewModel
import app.runtime.StoreUpdater
import app.runtime.ClaudeCodeProvider
import app.runtime.CodexClient
import app.runtime.LocalRuntimeReleaseClient
import app.runtime.CodexProvider
import app.runtime.CommandRunner
import app.runtime.ContextHolder
import app.runtime.LocalRuntimeApp
import app.runtime.ReadWriteGuard
import app.runtime.SystemPromptStore
import app.runtime.CustomProviderStore
import app.runtime.LocalConnection
import app.runtime.LocalRuntimeManager
import app.runtime.NetworkDiscovery
import app.runtime.ProviderCredentials
import app.runtime.RuntimeUpdater
import app.session4.ProviderStatusManager
import app.session4.SessionSender
import app.session4.SessionTracker
import app.pullrequest.SessionPullRequestDiscovery
import app.runtime.ConfigStore
import app.settings2.SettingsRepository
import app.terminal.TerminalConfig
import app.terminal.TerminalSessionManager
import app.session4.MessageSet
import app.session4.StringResources
import app.settings2.SettingsStore
import com.dalvaro.andcode.core.api.GitHubApiClient
import com.dalvaro.andcode.core.storage.DeviceStorage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import notifications.PushNotificationController
import okhttp3.OkHttpClient
import android.os.Build
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import preferences.SettingsPreferences
import serialization.connection.AgentConfig
import session.SessionActivityStore

/**
 * The application: creates the app's shared objects once, on first use, and hands them out
 * through the accessors below, so every screen, service and receiver works on the same
 * instances. [onCreate] installs the crash handler, starts Koin with the modules of `app.di`
 * (whose definitions hand out these same objects) and starts the background work.
 */
class AndCodeApplication : Application(), LocalRuntimeApp {
    /** Lives as long as the process; work launched here outlives every screen. */
    val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    val httpClient: OkHttpClient by lazy { OkHttpClient() }

    // Preferences and settings: one settings file, read by the settings store and AgentConfig.
    override val agentConfig: AgentConfig by lazy { AgentConfig(SettingsPreferences.open(this).sharedPreferences) }
    val appPreferences: AgentConfig get() = agentConfig
    fun appPreferences(): AgentConfig = agentConfig
    fun preferences(): AgentConfig = agentConfig

    private val settingsStore: SettingsStore by lazy { SettingsStore(SettingsPreferences.open(this)) }
    fun settingsStore(): SettingsStore = settingsStore
    fun settings(): SettingsStore = settingsStore
    fun appSettings(): SettingsStore = settingsStore

    private val container: AppContainer by lazy { AppContainer(settingsStore) }
    fun container(): AppContainer = container

    val deviceStorageAccess: DeviceStorage get() = DeviceStorage

    // GitHub star prompt.
    val gitHubStarRepository: GitHubStarRepository by lazy {
        GitHubStarRepository(agentConfig, GitHubStarClient(agentConfig::gitHubToken, httpClient), appScope)
    }
    fun gitHubStarRepository(): GitHubStarRepository = gitHubStarRepository
    fun starPrompt(): GitHubStarRepository = gitHubStarRepository

    /** Arms the scheduled prompts' alarms over the schedule store (Java callers: getAlarmScheduler()). */
    val alarmScheduler: AlarmScheduler by lazy { AlarmScheduler(this, ScheduleStore(this)) }

    // Notifications.
    private val notificationController: PushNotificationController by lazy { PushNotificationController(this) }
    fun notificationController(): PushNotificationController = notificationController

    private val notificationCanceller: NotificationCanceller by lazy { NotificationCanceller(this) }
    fun notificationCanceller(): NotificationCanceller = notificationCanceller

    // Agent runtimes on the device.
    val runtimeDir: File get() = File(filesDir, "runtime")
    val readWriteGuard = ReadWriteGuard()
    override val codexClient: CodexClient by lazy {
        CodexClient(this, runtimeDir, Build.SUPPORTED_ABIS.firstOrNull().orEmpty(), readWriteGuard, { settingsStore.state.value.agentInstructions },
            LocalRuntimeReleaseClient.mirrored(httpClient) { agentConfig.sharedPreferences.getString(LocalRuntimeReleaseClient.MIRROR_PREFERENCE, null) })
    }
    val commandRunner: CommandRunner by lazy { CommandRunner(this) }
    private val runtimeManager: LocalRuntimeManager by lazy { LocalRuntimeManager(this) }
    override fun runtimeManager(): LocalRuntimeManager = runtimeManager
    fun runtimeController(): LocalRuntimeManager = runtimeManager
    private val runtimeUpdater: RuntimeUpdater by lazy { RuntimeUpdater(this, httpClient) }
    fun runtimeUpdater(): RuntimeUpdater = runtimeUpdater
    private val networkDiscovery: NetworkDiscovery by lazy { NetworkDiscovery(this, agentConfig) }
    override fun networkDiscovery(): NetworkDiscovery = networkDiscovery
    fun serverConnection(): NetworkDiscovery = networkDiscovery
    val agentAccountManager: AgentAccountManager by lazy { AgentAccountManager(this, codexClient) }
    fun agentAccountManager(): AgentAccountManager = agentAccountManager
    override val providerCredentials: ProviderCredentials by lazy { ProviderCredentials(agentConfig) }
    override val customProviders: CustomProviderStore by lazy { CustomProviderStore(agentConfig) }

    /** True while the local runtime is being stopped for idleness. */
    val flagState = MutableStateFlow(false)
    override fun setIdleStopInProgress(inProgress: Boolean) {
        flagState.value = inProgress
    }

    // Agent backends and connections.
    private val claudeCode: ClaudeCodeProvider by lazy { ClaudeCodeProvider(commandRunner, ContextHolder(this), SystemPromptStore(File(runtimeDir, "claude-system-prompts.json"))) }
    val codexRuntime: CodexProvider by lazy { CodexProvider(codexClient, ContextHolder(this)) }
    override fun codexRuntime(): CodexProvider = codexRuntime
    private val antigravity: AntigravityBackend by lazy { AntigravityBackend(app.runtime.SessionManager(runtimeDir, codexClient::installedRuntime, agentConfig::gitHubToken)) }
    /** Installs, updates and signs in the Antigravity CLI over [antigravity]. */
    private val antigravityController: AntigravityController by lazy { AntigravityController(codexClient, antigravity, antigravity.store, appScope) }
    fun antigravity(): AntigravityController = antigravityController
    fun antigravityRuntime(): AntigravityController = antigravityController
    val antigravityTarget: AntigravityBackend get() = antigravity
    val claudeCodeController: ClaudeCodeProvider get() = claudeCode
    /** Installs, updates and signs in Claude Code; the workspaces screen's Claude actions run through it. */
    val claudeCodeManager: ChatViewModel by lazy {
        ChatViewModel(claudeCode, commandRunner, runtimeManager.configWriter!!, appScope, StoreUpdater(), StringResources(this))
    }

    /** The local OpenCode runtime first, then the agent runtimes, then the saved servers. */
    private val connections: ConnectionManager by lazy {
        ConnectionManager(agentConfig, LocalConnection(this), listOf<SessionClient>(claudeCode, codexRuntime, antigravity))
    }
    fun connections(): ConnectionManager = connections

    // Sessions.
    private val sessionTracker: SessionTracker by lazy {
        SessionTracker(
            connections,
            appScope,
            RequestHandler(this, 1),
            notificationController::cancelPermission,
            RequestHandler(this, 2),
            NotificationAction(0, this),
            RequestHandler(this, 0),
            NotificationAction(1, this),
            agentConfig,
            StringResources(this),
        )
    }
    fun sessionTracker(): SessionTracker = sessionTracker

    private val sessionActivity: SessionActivityStore by lazy { SessionActivityStore(agentConfig.prefs) }
    fun sessionActivity(): SessionActivityStore = sessionActivity

    val providerStatusManager: ProviderStatusManager by lazy { ProviderStatusManager(connections, appScope, app.session4.ProviderCatalogCache(agentConfig.prefs), MessageSet(this)) }
    fun providerStatusManager(): ProviderStatusManager = providerStatusManager

    val pullRequestStatusRepository: PullRequestStatusRepository by lazy { PullRequestStatusRepository(GitHubApiClient(agentConfig::gitHubToken, httpClient), appScope) }
    val sessionPullRequestDiscovery: SessionPullRequestDiscovery by lazy { SessionPullRequestDiscovery(appScope, { connections() }, pullRequestStatusRepository) }

    // The same objects under the names other parts of the app use for them.
    fun clientManager(): ConnectionManager = connections
    fun runtimeSelection(): ConnectionManager = connections
    fun runtimeSessions(): ConnectionManager = connections
    fun activeProfileStore(): AgentConfig = agentConfig
    fun profileStore(): AgentConfig = agentConfig
    fun profileRepository(): AgentConfig = agentConfig
    fun runtimeRegistry(): ProviderStatusManager = providerStatusManager
    fun sessionList(): ProviderStatusManager = providerStatusManager
    fun refreshTracker(): ProviderStatusManager = providerStatusManager
    fun cli(): ProviderStatusManager = providerStatusManager
    fun sessionSync(): ProviderStatusManager = providerStatusManager
    fun stateStore(): ProviderStatusManager = providerStatusManager
    val sessionRepository: ProviderStatusManager get() = providerStatusManager
    fun sessionRepository(): ProviderStatusManager = providerStatusManager
    val serverRepository: ProviderStatusManager get() = providerStatusManager
    val workspaceRepository: ProviderStatusManager get() = providerStatusManager
    fun sessionViews(): SessionTracker = sessionTracker
    val sessionStore: SessionTracker get() = sessionTracker
    fun sessionStore(): SessionTracker = sessionTracker
    val recentSessions: SessionTracker get() = sessionTracker
    fun chatService(): SessionSender = sessionSender
    fun providerAuthRepository(): CodexProvider = codexRuntime
    fun environmentMonitor(): AgentAccountManager = agentAccountManager
    val runtimeSettings: LocalRuntimeManager get() = runtimeManager
    val serverManager: LocalRuntimeManager get() = runtimeManager
    val runtimeRepository: LocalRuntimeManager get() = runtimeManager
    override val preferencesRepository: SettingsRepository get() = container.settingsRepository
    fun configLoader(): ConfigStore = runtimeManager
    /** The local runtime's service state (status, last operation, installed metadata). */
    fun services(): LocalRuntimeManager = runtimeManager

    private val sessionSender: SessionSender by lazy { SessionSender(connections) }

    // Terminal.
    val terminalSessions: TerminalSessionManager by lazy { TerminalSessionManager(commandRunner) }
    fun terminalConfig(): TerminalConfig = TerminalConfig(settingsStore.settingsFlow.value.codeFontSize)

    // Voice and schedules.
    val voskModels: VoskModelStore by lazy { VoskModelStore(this, appScope, httpClient) }

    override fun onCreate() {
        super.onCreate()
        // Crash reports are written before the previous handler ends the process; the next
        // start offers them.
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler(Thread.getDefaultUncaughtExceptionHandler(), this))
        DeviceStorage.context = this
        // One Koin per process; a second application object in the same process (tests) replaces it.
        stopKoin()
        startKoin { AppInitAction(this@AndCodeApplication, 0)(this) }
        // Background work for the life of the process.
        appScope.launch { RuntimeObserverTask(this@AndCodeApplication)() }
        // Each alarm fires once and is re-armed when it runs; after an update or reboot none is set until the app starts.
        alarmScheduler.rescheduleAll()
        // Created now, so the session monitor follows the selected connection from the start.
        sessionTracker()
    }

    /** Only emulated processes (tests) end this way; the process's background work ends with it. */
    override fun onTerminate() {
        appScope.cancel()
        super.onTerminate()
    }
}
