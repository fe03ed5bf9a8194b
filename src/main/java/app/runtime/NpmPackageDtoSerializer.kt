/*
 * Package version record with an optional dist; the annotation fixes its serial name regardless of
 * this class's package.
 */
package app.runtime

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.dalvaro.andcode.runtime.local.CodexReleaseClient.NpmPackageDto")
internal data class NpmPackageDto(
    val version: String,
    val dist: NpmDistDto? = null,
)
