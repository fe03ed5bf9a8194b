/*
 * Holds the star count and starred flag that the repository publishes, with either one null when
 * unknown.
 */
package app.github

data class GitHubStarSnapshot(val stargazersCount: Int?, val starred: Boolean?)
