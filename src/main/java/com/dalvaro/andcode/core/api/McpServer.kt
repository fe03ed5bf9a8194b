package com.dalvaro.andcode.core.api

import kotlinx.serialization.Serializable

/**
 * An MCP server as a runtime lists it. [status] is e.g. "connected", "disabled", "failed" or
 * "needs_auth"; [type] is "local" (a [command]) or "remote" (a [url]).
 */
@Serializable
data class McpServer(
    val name: String,
    val status: String? = null,
    val type: String? = null,
    val command: String? = null,
    val url: String? = null,
    val error: String? = null,
    val tools: List<String> = emptyList(),
)

/** Connection state of one MCP server after adding it or finishing its sign-in. */
@Serializable
data class McpAuthStatus(
    val status: String,
    val error: String? = null,
)

/** Start of an MCP OAuth sign-in: the page the user must open. */
@Serializable
data class McpAuthStart(val authorizationUrl: String)

/** Outcome of signing out of an MCP server. */
data class McpAuthRemoval(val removed: Boolean)
