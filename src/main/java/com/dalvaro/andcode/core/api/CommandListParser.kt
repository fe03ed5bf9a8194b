/*
 * Turns a JSON array response body into a list of OpenCodeCommand values using the client's Json
 * configuration.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.builtins.ListSerializer

class CommandListParser(private val client: OpenCodeApiClient) :
    (String) -> List<OpenCodeCommand> {
    override fun invoke(body: String): List<OpenCodeCommand> {
        return client.json.decodeFromString(ListSerializer<OpenCodeCommand>(OpenCodeCommand.serializer()), body)
    }
}
