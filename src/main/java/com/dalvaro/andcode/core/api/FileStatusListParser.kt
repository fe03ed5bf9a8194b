/*
 * Turns a JSON array response body into a list of OpenCodeFileChange values, decoded with the
 * client's shared Json configuration.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.builtins.ListSerializer

class FileStatusListParser(private val client: OpenCodeApiClient) :
    (String) -> List<OpenCodeFileChange> {
    override fun invoke(body: String): List<OpenCodeFileChange> {
        return client.json.decodeFromString(ListSerializer<OpenCodeFileChange>(OpenCodeFileChange.serializer()), body)
    }
}
