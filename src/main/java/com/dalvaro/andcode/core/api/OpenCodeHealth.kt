package com.dalvaro.andcode.core.api

import kotlinx.serialization.Serializable

/** `GET global/health`: whether the server is up and its version. */
@Serializable
data class OpenCodeHealth(
    val healthy: Boolean,
    val version: String,
)

/** Which API a server speaks: V1 (OpenCode 1.x) or V2 (every route under `api/`). */
enum class OpenCodeProtocol { V1, V2 }
