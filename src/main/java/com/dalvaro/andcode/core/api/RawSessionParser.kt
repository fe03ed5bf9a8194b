package com.dalvaro.andcode.core.api

import app.opencode.util.CodecHelpers

// V2 session
internal class RawSessionParser(private val client: OpenCodeV2ApiClient) :
    (String) -> Any? {
    override fun invoke(body: String): Any? = with(client) {
        val element = CodecHelpers.parseData(client, body, client.json)
        // Decodes exactly one V2SessionInfo; a list payload makes decoding throw.
        client.json.decodeFromJsonElement(V2SessionInfo.serializer(), element)
    }
}
