/*
 * Serializable record with one required name string and no default.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.Serializable

@Serializable
data class V2VcsBase(val name: String)
