/*
 * A serializable condition whose value accepts any JSON element and is null when absent.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class V2AuthWhen(val key: String, val op: String, val value: JsonElement? = null)
