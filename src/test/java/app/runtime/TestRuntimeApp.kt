package app.runtime

import android.app.Application
import app.settings2.SettingsRepository
import app.settings2.SettingsStore
import preferences.SettingsPreferences
import serialization.connection.AgentConfig
import java.io.File

/** The application of the runtime tests: one of each runtime collaborator, as the app holds them. */
class TestRuntimeApp : Application(), LocalRuntimeApp {
    override val agentConfig by lazy { AgentConfig(SettingsPreferences.open(this).sharedPreferences) }
    override val codexClient by lazy { CodexClient(this, File(filesDir, "runtime"), "arm64-v8a", ReadWriteGuard(), { agentConfig.sharedPreferences.getString("agent_instructions", "") }) }
    override val providerCredentials by lazy { ProviderCredentials(agentConfig) }
    override val customProviders by lazy { CustomProviderStore(agentConfig) }
    override val preferencesRepository by lazy { SettingsRepository(SettingsStore(SettingsPreferences.open(this))) }
    private val manager by lazy { LocalRuntimeManager(this) }
    private val discovery by lazy { NetworkDiscovery(this, agentConfig) }
    private val codex by lazy { CodexProvider(codexClient, ContextHolder(this)) }
    /** Every idle-stop flag change, in order. */
    val idleStopChanges = ArrayList<Boolean>()

    override fun runtimeManager() = manager
    override fun networkDiscovery() = discovery
    override fun codexRuntime() = codex
    override fun setIdleStopInProgress(inProgress: Boolean) {
        idleStopChanges.add(inProgress)
    }
}
