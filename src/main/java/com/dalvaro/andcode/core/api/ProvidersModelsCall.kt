package com.dalvaro.andcode.core.api

// V2 provider/model list
suspend fun OpenCodeV2ApiClient.providersModelsCall(path: String, query: List<Pair<String, String?>>) =
    execute(requestBuilder(path, query).get().build(), parser = ProvidersModelListParser(this))
