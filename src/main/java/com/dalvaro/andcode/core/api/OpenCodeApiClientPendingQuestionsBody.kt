/*
 * Function object that decodes a JSON array body into a list of QuestionRequest using the client's
 * json instance.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.builtins.ListSerializer

class OpenCodeApiClientPendingQuestionsBody(private val client: OpenCodeApiClient) : (String) -> List<QuestionRequest> {
    override fun invoke(body: String): List<QuestionRequest> =
        client.json.decodeFromString(ListSerializer(QuestionRequest.serializer()), body)
}
