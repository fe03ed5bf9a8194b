/*
 * Serializable wrapper around an optional V2VcsBranch, which is null when the branch key is
 * absent.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.Serializable

@Serializable
data class V2VcsInfo(val branch: V2VcsBranch? = null)
