/*
 * Parses a body into a list of V2FileChange entries by decoding whatever unwrapData returns; that
 * element must be a JSON array or the list serializer throws.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.builtins.ListSerializer

class FileStatusDataParser(private val client: OpenCodeV2ApiClient) : (String) -> List<V2FileChange> {
    override fun invoke(body: String): List<V2FileChange> {
        val data = unwrapData(client.json.parseToJsonElement(body))
        return client.json.decodeFromJsonElement(
            ListSerializer(V2FileChange.serializer()),
            data,
        )
    }
}
