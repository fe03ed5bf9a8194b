package com.dalvaro.andcode.core.api

import app.opencode.util.CodecHelpers

// V2 reconcile-map
suspend fun OpenCodeV2ApiClient.reconcileMapCall(path: String, query: List<*>) =
    execute(CodecHelpers.buildGetRequestV2(this, path, query), parser = ReconcileMapParser(this))
