package com.dalvaro.andcode.core.api

import kotlinx.serialization.Serializable

/**
 * Missing counts decode as zero; a null cache adds nothing to contextUsed.
 */
@Serializable
data class OpenCodeSessionTokens(
    val input: Long = 0,
    val output: Long = 0,
    val reasoning: Long = 0,
    val cache: OpenCodeCacheTokens? = null,
) {
    /** Tokens occupying the context window right now: input plus cached reads. */
    val contextUsed: Long get() = input + (cache?.read ?: 0L)
}
