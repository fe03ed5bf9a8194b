/*
 * Converts a response body into a List of V2PermissionRequest. The unwrapped element must be a
 * JSON array, and because invoke returns Any?, the caller has to cast the result.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonElement

/**
 * V2: Parse list of V2PermissionRequest from server response
 */
internal class PermissionRequestListParser(private val client: OpenCodeV2ApiClient) : (String) -> Any? {
    override fun invoke(body: String): Any? = with(client) {
        val element = unwrapData(client.json.parseToJsonElement(body))
        client.json.decodeFromJsonElement(ListSerializer(V2PermissionRequest.serializer()), element)
    }
}
