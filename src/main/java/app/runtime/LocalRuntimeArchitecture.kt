package app.runtime

import kotlinx.serialization.Serializable

/**
 * Download URLs and SHA-256 checksums of the local runtime's assets for one architecture.
 *
 * @property alpineUrl Alpine download URL.
 * @property alpineSha256 SHA-256 checksum of the Alpine download.
 * @property openCodeUrl OpenCode download URL.
 * @property openCodeSha256 SHA-256 checksum of the OpenCode download.
 */
@Serializable
data class LocalRuntimeArchitecture(
    val alpineUrl : String,
    val alpineSha256 : String,
    val openCodeUrl : String,
    val openCodeSha256 : String,
) {
    /**
     * Upper-case digits are rejected. The anchors demand exactly 64 characters with nothing around
     * them.
     */
    companion object {
        // Lower-case hexadecimal SHA-256 digest
        val Sha256Pattern = Regex("^[a-f0-9]{64}$")
    }
}
