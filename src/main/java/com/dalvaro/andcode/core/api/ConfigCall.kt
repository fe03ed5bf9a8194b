/*
 * Fetches the config endpoint with a GET through the client's default execute path and returns the
 * body as an untyped JsonElement tree rather than a model class.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.json.JsonElement

internal class ConfigCall(private val client: OpenCodeApiClient) :
    () -> Any? {
    override fun invoke(): Any? {
        val request = client.requestBuilder("config").get().build()
        return client.execute(request) { responseBody -> parseJsonObject(client, responseBody) }
    }

    companion object {
        private fun parseJsonObject(
            client: OpenCodeApiClient,
            responseBody: String,
        ): JsonElement {
            return client.json.parseToJsonElement(responseBody)
        }
    }
}
