package com.dalvaro.andcode.core.api

import app.opencode.util.CodecHelpers

/**
 * Single-model variant; providersModelsCall uses the list parser instead.
 */
suspend fun OpenCodeV2ApiClient.providersModelCall(path: String, query: List<*>) =
    execute(CodecHelpers.buildGetRequestV2(this, path, query), parser = ProvidersModelParser(this))
