/*
 * Turns a response body into a list of agents: the parsed JSON tree goes through unwrapData and
 * the result is decoded as a V2Agent list.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.builtins.ListSerializer

class AgentsDataParser(private val client: OpenCodeV2ApiClient) : (String) -> List<V2Agent> {
    override fun invoke(body: String): List<V2Agent> {
        val data = unwrapData(client.json.parseToJsonElement(body))
        return client.json.decodeFromJsonElement(
            ListSerializer(V2Agent.serializer()),
            data,
        )
    }
}
