package com.dalvaro.andcode.core.api

import app.opencode.util.CodecHelpers

// V2 provider/model list
suspend fun OpenCodeV2ApiClient.providersModelsCall(path: String, query: List<*>) =
    execute(CodecHelpers.buildGetRequestV2(this, path, query), parser = ProvidersModelListParser(this))
