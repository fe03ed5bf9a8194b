package app.settings3

import kotlinx.serialization.Serializable

/**
 * Serializable account record where login is required and name defaults to null.
 */
@Serializable
public data class GitHubAccount(public val login: String, public val name: String? = null) {
    public companion object
}
