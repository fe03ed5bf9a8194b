/*
 * Serializable package dist record; unpackedSize becomes 0 when the input omits it.
 */
package app.runtime

import kotlinx.serialization.Serializable

@Serializable
data class NpmDistDto(
    val tarball: String,
    val integrity: String,
    val unpackedSize: Long = 0L,
)
