package com.dalvaro.andcode.core.api

import kotlinx.serialization.json.decodeFromJsonElement

/**
 * Decodes the unwrapped response data of a POST into [T].
 */
@PublishedApi
internal inline fun <reified T> OpenCodeV2ApiClient.postDataRawParser(): (String) -> T = { raw ->
    val responseJson = json.parseToJsonElement(raw)
    val data = unwrapData(responseJson)
    json.decodeFromJsonElement<T>(data)
}
