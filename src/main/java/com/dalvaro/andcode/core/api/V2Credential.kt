/*
 * Module-internal serializable record pairing a credential id with an integration id.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.Serializable

@Serializable
internal data class V2Credential(
    val id: String,
    val integrationID: String,
)
