package com.dalvaro.andcode.core.api

class DeleteCall(
    private val client: OpenCodeApiClient,
    private val path: String,
    private val queryParameters: List<Pair<String, String>>,
) : () -> Unit {
    override fun invoke() {
        client.requestBuilder(path, queryParameters).delete().build()
        // Without a concrete response type the body cannot be decoded here.
        throw NullPointerException()
    }
}
