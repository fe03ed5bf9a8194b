/*
 * Decodes a JSON array body into a list of OpenCodeFileChange, the same way as the diff parser.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.builtins.ListSerializer

internal class OpenCodeApiClientVcsStatusParser(private val client: OpenCodeApiClient) : (String) -> List<OpenCodeFileChange> {
    override fun invoke(body: String): List<OpenCodeFileChange> = client.json.decodeFromString(ListSerializer(OpenCodeFileChange.serializer()), body)
}
