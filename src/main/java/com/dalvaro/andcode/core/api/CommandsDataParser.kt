/*
 * Parses a body, passes it through unwrapData and decodes the result as a V2Command list;
 * malformed JSON or a mismatched shape makes the decode throw.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.builtins.ListSerializer

class CommandsDataParser(private val client: OpenCodeV2ApiClient) : (String) -> List<V2Command> {
    override fun invoke(body: String): List<V2Command> {
        val data = unwrapData(client.json.parseToJsonElement(body))
        return client.json.decodeFromJsonElement(
            ListSerializer(V2Command.serializer()),
            data,
        )
    }
}
