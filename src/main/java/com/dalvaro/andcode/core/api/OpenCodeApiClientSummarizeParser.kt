/*
 * Parses the response body as one JSON boolean, which is returned typed as Any.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.builtins.serializer

internal class OpenCodeApiClientSummarizeParser(private val client: OpenCodeApiClient) : (String) -> Any {
    override fun invoke(responseBody: String): Any = client.json.decodeFromString(Boolean.serializer(), responseBody)
}
