/*
 * Derives a pull request's web addresses and short key, recomputing them on each access.
 */
package com.dalvaro.andcode.core.api

/**
 * Identifier for a GitHub Pull Request.
 */
data class PullRequestRef(
    val owner: String,
    val repo: String,
    val number: Int,
) {
    val url: String get() = "https://github.com/$owner/$repo/pull/$number"
    val filesUrl: String get() = "$url/files"
    /**
     * Example: owner a, repo b, number 7 gives a/b#7.
     */
    val key: String get() = "$owner/$repo#$number"
}
