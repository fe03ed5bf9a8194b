/*
 * Turns a JSON array response body into a list of OpenCodeAgent values, decoded with the client's
 * shared Json settings.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.builtins.ListSerializer

class AgentListParser(private val client: OpenCodeApiClient) :
    (String) -> List<OpenCodeAgent> {
    override fun invoke(body: String): List<OpenCodeAgent> {
        return client.json.decodeFromString(ListSerializer<OpenCodeAgent>(OpenCodeAgent.serializer()), body)
    }
}
