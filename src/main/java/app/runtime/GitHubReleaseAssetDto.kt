/*
 * Serializable record of a release asset: name, byte size, download URL, nullable digest.
 */
package app.runtime

import kotlinx.serialization.Serializable

@Serializable
data class GitHubReleaseAssetDto(
    val name: String,
    val size: Long,
    @kotlinx.serialization.SerialName("browser_download_url")
    val downloadUrl: String,
    val digest: String?
)
