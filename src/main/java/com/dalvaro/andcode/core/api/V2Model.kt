/*
 * Holds one model record decoded with kotlinx.serialization, identified by its id and providerID.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id and providerID are required; absent optional fields decode as null, and absent variants
 * as an empty list.
 */
@Serializable
data class V2Model(
    val id: String,
    @SerialName("providerID")
    val providerID: String,
    val name: String? = null,
    val status: String? = null,
    val enabled: Boolean? = null,
    val limit: OpenCodeModelLimit? = null,
    val variants: List<V2Variant> = emptyList(),
)
