/*
 * Holds one GitHub item reference: its type, number, title and link.
 */
package app.ui

data class GitHubReference(
    val type: String,
    val number: Int,
    val title: String,
    val url: String,
)
