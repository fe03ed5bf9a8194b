/*
 * Turns a JSON array response body into a list of OpenCodeFileNode values using the client's Json
 * configuration.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.builtins.ListSerializer

class FileListParser(private val client: OpenCodeApiClient) :
    (String) -> List<OpenCodeFileNode> {
    override fun invoke(body: String): List<OpenCodeFileNode> {
        return client.json.decodeFromString(ListSerializer<OpenCodeFileNode>(OpenCodeFileNode.serializer()), body)
    }
}
