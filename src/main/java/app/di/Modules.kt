package app.di

import app.agent.status.ConnectionManager
import app.chat.SessionViewModel
import app.install.VoskModelStore
import app.runtime.CodexClient
import app.runtime.CommandExecutor
import app.runtime.ConfigStore
import app.runtime.ContextHolder
import app.runtime.CustomProviderStore
import app.runtime.LocalOpenCodeServer
import app.runtime.ProviderCredentials
import app.runtime.ReadWriteGuard
import app.runtime.UiStrings
import app.session4.ProviderStatusManager
import app.session4.SessionSender
import app.session4.SessionTracker
import app.sessions.SessionLoader
import app.settings2.DraftStore
import app.settings2.SettingsStore
import app.settings3.ProviderAuthViewModel2
import app.ui.WorkspaceViewModel
import com.dalvaro.andcode.AndCodeApplication
import java.io.File
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.dsl.viewModel
import org.koin.core.scope.Scope
import org.koin.dsl.module
import serialization.connection.AgentConfig

private val Scope.app: AndCodeApplication get() = androidContext().applicationContext as AndCodeApplication

/**
 * The shared objects: the application's own instances, so Koin and the application's accessors
 * hand out the same ones, and the runtime parts built by [ServiceDefinitions].
 */
val coreModule = module {
    single { File(androidContext().filesDir, "runtime") }
    single<OkHttpClient> { app.httpClient }
    single<AgentConfig> { app.agentConfig }
    single<SettingsStore> { app.settingsStore() }
    single<ConnectionManager> { app.connections() }
    single<SessionTracker> { app.sessionTracker() }
    single<ProviderStatusManager> { app.providerStatusManager() }
    single<VoskModelStore> { app.voskModels }
    single<ProviderCredentials> { app.providerCredentials }
    single<CustomProviderStore> { app.customProviders }
    single<ConfigStore> { app.configLoader() }
    single<SessionSender> { app.chatService() }
    single { DraftStore(androidContext()) }
    single { ContextHolder(androidContext()) }
    single { ReadWriteGuard() }
    single<UiStrings> { app.uiStrings }
    single { ServiceDefinitions(0)(this, it) as CodexClient }
    single { ServiceDefinitions(1)(this, it) as LocalOpenCodeServer }
    single { ServiceDefinitions(2)(this, it) as CommandExecutor }
}

/** The screens' view models and loaders, built by [ServiceDefinitions]. */
val featureModule = module {
    viewModel { ServiceDefinitions(3)(this, it) as SessionViewModel }
    viewModel { ServiceDefinitions(4)(this, it) as WorkspaceViewModel }
    viewModel { ServiceDefinitions(5)(this, it) as ProviderAuthViewModel2 }
    factory { ServiceDefinitions(6)(this, it) as SessionLoader }
}
