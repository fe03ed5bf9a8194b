/*
 * Decodes the body into a single OpenCodeVcsInfo, returned typed as Any.
 */
package com.dalvaro.andcode.core.api

internal class OpenCodeApiClientVcsInfoParser(private val client: OpenCodeApiClient) : (String) -> Any {
    override fun invoke(body: String): Any = client.json.decodeFromString<OpenCodeVcsInfo>(body)
}
