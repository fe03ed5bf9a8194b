/*
 * Carries optional current and default branch names, the default read from a snake-case JSON key.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OpenCodeVcsInfo(
    val branch: String? = null,
    @SerialName("default_branch") val defaultBranch: String? = null,
)
