package app.session4

import app.agent.status.SessionClient
import com.dalvaro.andcode.core.api.OpenCodeAgent
import com.dalvaro.andcode.core.api.ProviderCatalog

internal fun hasItems(items: List<*>?): Boolean = !items.isNullOrEmpty()

/** The catalog held for [client]; another runtime's providers are never handed out. */
internal fun catalogFor(state: RuntimeCatalogState, client: SessionClient): ProviderCatalog =
    if (state.runtime?.id == client.id) state.providers else ProviderCatalog()

internal fun agentsFor(state: RuntimeCatalogState, client: SessionClient): List<OpenCodeAgent> =
    if (state.runtime?.id == client.id) state.agents else emptyList()

/** A refresh without connected providers never replaces a catalog that has some. */
internal fun shouldReplaceCatalog(current: ProviderCatalog, fresh: ProviderCatalog): Boolean =
    fresh.connected.isNotEmpty() || current.connected.isEmpty()

internal fun errorMessage(error: Throwable?, default: String): String =
    error?.message?.takeIf { it.isNotBlank() } ?: default
