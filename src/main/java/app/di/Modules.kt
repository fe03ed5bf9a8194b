package app.di

import app.agent.status.ConnectionManager
import app.install.VoskModelStore
import app.runtime.CodexClient
import app.runtime.CommandRunner
import app.runtime.ConfigStore
import app.runtime.ContextHolder
import app.runtime.CustomProviderStore
import app.runtime.ProviderCredentials
import app.runtime.ReadWriteGuard
import app.session4.ProviderStatusManager
import app.session4.SessionSender
import app.session4.SessionTracker
import app.settings2.DraftStore
import app.settings2.SettingsStore
import com.dalvaro.andcode.AndCodeApplication
import java.io.File
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.core.scope.Scope
import org.koin.dsl.module
import serialization.connection.AgentConfig

private val Scope.app: AndCodeApplication get() = androidContext().applicationContext as AndCodeApplication

/**
 * The shared objects: the application's own instances, so Koin and the application's accessors
 * hand out the same ones.
 */
val coreModule = module {
    single { app.runtimeDir }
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
    single { app.readWriteGuard }
    single<CodexClient> { app.codexClient }
    single<CommandRunner> { app.commandRunner }
}

/**
 * Empty: its definitions were ServiceDefinitions', which stays out of the build; the screens' view
 * models are built by ContextViewModelCreator and AppViewModelCreator.
 */
val featureModule = module {
}
