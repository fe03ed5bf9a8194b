/*
 * Describes one session as decoded from JSON with kotlinx.serialization, where only id must be
 * present.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys missing from the JSON fall back to null, except time, which gets a default-constructed
 * OpenCodeTime.
 */
@Serializable
data class V2SessionInfo(
    val id: String,
    val slug: String? = null,
    @SerialName("projectID")
    val projectID: String? = null,
    @SerialName("parentID")
    val parentID: String? = null,
    val title: String? = null,
    val version: String? = null,
    val location: V2Location? = null,
    val time: OpenCodeTime = OpenCodeTime(),
    val tokens: OpenCodeSessionTokens? = null,
    val metadata: kotlinx.serialization.json.JsonObject? = null,
)
