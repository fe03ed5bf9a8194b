/*
 * Turns a JSON array of strings in the response body into a List<String>, decoded with the
 * client's Json configuration.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

class FindFilesParser(private val client: OpenCodeApiClient) :
    (String) -> List<String> {
    override fun invoke(body: String): List<String> {
        return client.json.decodeFromString(ListSerializer<String>(String.serializer()), body)
    }
}
