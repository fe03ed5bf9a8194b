/*
 * Serializable record with a required id and optional raw JSON settings, null by default.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.Serializable

@Serializable
data class V2Variant(val id: String, val settings: JsonObject? = null)
