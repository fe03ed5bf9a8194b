package app.settings3

import kotlinx.serialization.Serializable

/** A repository from GitHub's repository list; JSON names are mapped by [GitHubRepoSerializer]. */
@Serializable(with = GitHubRepoSerializer::class)
data class GitHubRepo(
    val name: String,
    val fullName: String,
    val cloneUrl: String,
    val isPrivate: Boolean = false,
    val updatedAt: String? = null,
) {
    /** "owner/name", unique per repository. */
    val id: String get() = fullName
    val url: String get() = cloneUrl
}
