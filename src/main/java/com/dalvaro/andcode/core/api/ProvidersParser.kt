/*
 * Turns a response body into a List of V2Provider after passing the parsed tree through
 * unwrapData. It decodes with the client's Json instance, so that instance's configuration governs
 * decoding.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonElement

/**
 * V2: Parse list of V2Provider from server response
 */
internal class ProvidersParser(private val client: OpenCodeV2ApiClient) : (String) -> Any? {
    override fun invoke(body: String): Any? = with(client) {
        val element = unwrapData(client.json.parseToJsonElement(body))
        client.json.decodeFromJsonElement(ListSerializer(V2Provider.serializer()), element)
    }
}
