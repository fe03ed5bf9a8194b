/*
 * Function object that decodes a JSON array body into a list of OpenCodeProject using the client's
 * json settings.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.builtins.ListSerializer

class OpenCodeApiClientProjectsBody(private val client: OpenCodeApiClient) : (String) -> List<OpenCodeProject> {
    override fun invoke(body: String): List<OpenCodeProject> =
        client.json.decodeFromString(ListSerializer(OpenCodeProject.serializer()), body)
}
