/*
 * Holds a pull request's state with added and deleted counts, both defaulting to zero.
 */
package com.dalvaro.andcode.core.api

data class PullRequestStatus(
    val ref: PullRequestRef,
    val state: PullRequestState,
    val additions: Int = 0,
    val deletions: Int = 0,
)
