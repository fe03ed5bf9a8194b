package com.dalvaro.andcode.core.api

class GetResponseParser(private val client: OpenCodeApiClient) :
    (String) -> Any? {
    override fun invoke(body: String): Any? {
        client.json.serializersModule
        // Without a concrete response type no serializer can be looked up.
        throw NullPointerException()
    }
}
