package com.dalvaro.andcode.core.api

class DeleteResponseParser(private val client: OpenCodeApiClient) :
    (String) -> Any? {
    override fun invoke(responseBody: String): Any? {
        client.json.serializersModule
        // Without a concrete response type no serializer can be looked up.
        throw NullPointerException()
    }
}
