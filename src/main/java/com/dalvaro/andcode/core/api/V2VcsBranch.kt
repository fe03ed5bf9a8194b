/*
 * Serializable branch pair in which the JSON key "default" maps to defaultBranch; both fields are
 * optional.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class V2VcsBranch(val current: String? = null, @SerialName("default") val defaultBranch: String? = null)
