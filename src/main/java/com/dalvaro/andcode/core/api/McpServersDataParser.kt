package com.dalvaro.andcode.core.api

import kotlinx.serialization.builtins.ListSerializer

class McpServersDataParser(private val client: OpenCodeV2ApiClient) : (String) -> List<V2McpServer> {
    override fun invoke(body: String): List<V2McpServer> {
        val data = unwrapData(client.json.parseToJsonElement(body))
        return client.json.decodeFromJsonElement(
            ListSerializer(V2McpServer.serializer()),
            data,
        )
    }
}
