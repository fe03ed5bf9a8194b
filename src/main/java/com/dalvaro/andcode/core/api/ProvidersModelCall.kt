/*
 * Runs a GET for path and query and parses the reply as one V2Model.
 */
package com.dalvaro.andcode.core.api

suspend fun OpenCodeV2ApiClient.providersModelCall(path: String, query: List<Pair<String, String?>>) =
    execute(requestBuilder(path, query).get().build(), parser = ProvidersModelParser(this))
