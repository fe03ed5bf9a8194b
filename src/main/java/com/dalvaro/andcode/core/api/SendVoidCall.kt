package com.dalvaro.andcode.core.api

import okhttp3.OkHttpClient
import okhttp3.Request

/** Send with no return value. */
internal suspend fun OpenCodeV2ApiClient.sendVoidCall(
    builder: Request.Builder,
    httpClient: OkHttpClient,
): Unit = execute(builder.build(), httpClient) { }
