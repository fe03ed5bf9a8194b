/*
 * Fetches the server map with a GET on "mcp" and turns each entry into an McpServer. The tool
 * names are pulled out before decoding and put back afterwards.
 */
package com.dalvaro.andcode.core.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject

// The response maps each server name to its config; "tools" may be an array of names or an object keyed by name.
private fun OpenCodeApiClient.parseServers(body: String): List<McpServer> {
    // jsonObject throws if the body, or any entry below, is not a JSON object.
    val serversJson = json.parseToJsonElement(body).jsonObject
    return serversJson.entries.map { (name, element) ->
        val serverJson = element.jsonObject
        // Array items that are not primitives are dropped, so ["a", {"x":1}] yields ["a"]. A
        // missing tools value, or one of any other kind, gives an empty list.
        val tools = when (val t = serverJson["tools"]) {
            is JsonArray -> t.mapNotNull { (it as? JsonPrimitive)?.content }
            is JsonObject -> t.keys.toList()
            null -> emptyList()
            else -> emptyList()
        }
        // The serializer never sees the varying tools shape, and the map key becomes name,
        // overwriting any name already present in the config.
        val withoutTools = JsonObject(
            serverJson
                .filterKeys { it != "tools" }
                .plus("name" to JsonPrimitive(name))
        )
        val decoded = json.decodeFromJsonElement(McpServer.serializer(), withoutTools)
        // The normalized tool list replaces whatever tools value the decoder produced.
        decoded.copy(tools = tools)
    }
}

internal suspend fun OpenCodeApiClient.mcpServers(): List<McpServer> {
    return withContext(Dispatchers.IO) {
        val request = requestBuilder("mcp").get().build()
        execute(request) { body -> parseServers(body) }
    }
}
