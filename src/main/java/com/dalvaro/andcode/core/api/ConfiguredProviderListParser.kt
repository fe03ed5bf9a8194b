package com.dalvaro.andcode.core.api

import kotlinx.serialization.builtins.ListSerializer

/**
 * Expects a top-level JSON array of configured providers; an empty array decodes to an empty list.
 */
class ConfiguredProviderListParser(private val client: OpenCodeApiClient) :
    (String) -> List<ConfiguredProvider> {
    override fun invoke(body: String): List<ConfiguredProvider> {
        return client.json.decodeFromString(ListSerializer<ConfiguredProvider>(ConfiguredProvider.serializer()), body)
    }
}
