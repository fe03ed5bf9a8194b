package com.dalvaro.andcode.core.api

// V2 reconcile-map
suspend fun OpenCodeV2ApiClient.reconcileMapCall(path: String, query: List<Pair<String, String?>>) =
    execute(requestBuilder(path, query).get().build(), parser = ReconcileMapParser(this))
