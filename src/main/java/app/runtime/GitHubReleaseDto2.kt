/*
 * Serializable release record whose assets list defaults to empty.
 */
package app.runtime

import kotlinx.serialization.Serializable

@Serializable
internal data class GitHubReleaseDto2(
    val tagName: String,
    val body: String?,
    val assets: List<GitHubReleaseAssetDto> = emptyList(),
)
