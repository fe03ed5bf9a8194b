/*
 * Serializable asset record of name, size, download URL and optional digest; toString labels it
 * GitHubReleaseAssetDto.
 */
package app.runtime

import kotlinx.serialization.Serializable

@Serializable
data class GitHubReleaseAsset(
    val name: String,
    val size: Long,
    val downloadUrl: String,
    val digest: String?,
) {
    override fun toString(): String =
        "GitHubReleaseAssetDto(name=$name, size=$size, downloadUrl=$downloadUrl, digest=$digest)"

    companion object
}
