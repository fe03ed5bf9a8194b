/*
 * Function object that decodes a JSON array body into a list of OpenCodeMessage using the client's
 * json settings.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.builtins.ListSerializer

class OpenCodeApiClientMessagesBody(private val client: OpenCodeApiClient) : (String) -> List<OpenCodeMessage> {
    override fun invoke(body: String): List<OpenCodeMessage> =
        client.json.decodeFromString(ListSerializer(OpenCodeMessage.serializer()), body)
}
