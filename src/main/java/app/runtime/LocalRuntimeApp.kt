package app.runtime

import app.settings2.SettingsRepository
import serialization.connection.AgentConfig

/**
 * What the local runtime needs from the application object, which owns one instance of each.
 * The application implements it; the runtime's classes reach it through their Context.
 */
interface LocalRuntimeApp {
    val agentConfig: AgentConfig
    val codexClient: CodexClient
    val providerCredentials: ProviderCredentials
    val customProviders: CustomProviderStore
    val preferencesRepository: SettingsRepository

    fun runtimeManager(): LocalRuntimeManager

    fun networkDiscovery(): NetworkDiscovery

    fun codexRuntime(): CodexProvider

    fun setIdleStopInProgress(inProgress: Boolean)
}
