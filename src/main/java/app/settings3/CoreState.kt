/*
 * Groups the runtime catalog, agent settings, runtime targets, the selected session client and the
 * provider catalog into one immutable value; the selected client and the provider catalog may be
 * null.
 */
package app.settings3

import app.session4.RuntimeCatalogState
import app.settings2.AgentSettings
import app.agent.status.SessionClient
import com.dalvaro.andcode.core.api.ProviderCatalog

public data class CoreState(
    val runtime: RuntimeCatalogState,
    val preferences: AgentSettings,
    val targets: List<Any?>,
    val selected: SessionClient?,
    val providerCatalog: ProviderCatalog?,
)
