/*
 * Serializable pair of a path string and a type string, both required.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.Serializable

@Serializable
data class V2FsEntry(val path: String, val type: String)
