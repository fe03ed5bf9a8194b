package com.dalvaro.andcode.core.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A session as the server lists it. Only id is required; a missing title reads as empty and a
 * missing time as [OpenCodeTime] defaults.
 */
@Serializable
data class OpenCodeSession(
    val id: String,
    val slug: String? = null,
    @SerialName("projectID") val projectId: String? = null,
    @SerialName("parentID") val parentId: String? = null,
    val directory: String? = null,
    val title: String = "",
    val version: String? = null,
    val time: OpenCodeTime = OpenCodeTime(),
    val tokens: OpenCodeSessionTokens? = null,
)
