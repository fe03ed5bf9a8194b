/*
 * Serializable release record: JSON key tag_name fills tagName, and absent assets or body take
 * their defaults.
 */
package app.runtime

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GitHubReleaseDto(
    @SerialName("tag_name") val tagName: String,
    val assets: List<GitHubReleaseAssetDto> = emptyList(),
    val body: String? = null,
)
