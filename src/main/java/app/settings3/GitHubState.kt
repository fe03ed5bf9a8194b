/*
 * Immutable GitHub device sign-in state; the defaults mean no code, not polling and no message.
 */
package app.settings3

public data class GitHubState(
    val deviceCode: GitHubDeviceCode? = null,
    val polling: Boolean = false,
    val message: String? = null,
)
