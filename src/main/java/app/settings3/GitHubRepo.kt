package app.settings3

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A repository from GitHub's repository list. */
@Serializable
data class GitHubRepo(
    val name: String,
    @SerialName("full_name") val fullName: String,
    @SerialName("clone_url") val cloneUrl: String,
    @SerialName("private") val isPrivate: Boolean = false,
    @SerialName("updated_at") val updatedAt: String? = null,
) {
    /** "owner/name", unique per repository. */
    val id: String get() = fullName
    val url: String get() = cloneUrl
}
