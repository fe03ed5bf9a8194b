/*
 * Parses a body, applies unwrapData and decodes a V2FsEntry list, the same way FilesDataParser
 * does, so both give equal results for an equal body.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.builtins.ListSerializer

class FindFilesDataParser(private val client: OpenCodeV2ApiClient) : (String) -> List<V2FsEntry> {
    override fun invoke(body: String): List<V2FsEntry> {
        val data = unwrapData(client.json.parseToJsonElement(body))
        return client.json.decodeFromJsonElement(
            ListSerializer(V2FsEntry.serializer()),
            data,
        )
    }
}
