/*
 * Serializable provider record needing only id; absent name or activation become null.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.Serializable

@Serializable
data class V2Provider(
    val id: String,
    val name: String? = null,
    val activation: String? = null,
)
