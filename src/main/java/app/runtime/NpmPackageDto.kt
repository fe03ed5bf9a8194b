/*
 * Serializable npm package record with a required version and dist details that default to null.
 */
package app.runtime

import kotlinx.serialization.Serializable

@Serializable data class NpmPackageDto(val version: String, val dist: NpmDistDto? = null)
