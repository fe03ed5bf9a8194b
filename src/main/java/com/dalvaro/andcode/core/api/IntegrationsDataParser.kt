package com.dalvaro.andcode.core.api

import kotlinx.serialization.builtins.ListSerializer

class IntegrationsDataParser(private val client: OpenCodeV2ApiClient) : (String) -> List<V2Integration> {
    override fun invoke(body: String): List<V2Integration> {
        val data = unwrapData(client.json.parseToJsonElement(body))
        return client.json.decodeFromJsonElement(
            ListSerializer(V2Integration.serializer()),
            data,
        )
    }
}
