package com.dalvaro.andcode.core.api

/** State of a GitHub pull request. */
enum class PullRequestState { OPEN, MERGED, CLOSED }
