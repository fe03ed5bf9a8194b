package com.dalvaro.andcode.runtime.local

import app.agent.status.AgentId
import app.runtime.LocalRuntimeMetadataSerializer
import kotlinx.serialization.Serializable

/**
 * Contents of the runtime's `metadata.json`: the installed OpenCode [version], its [port], when it
 * was installed, and which agent [components] (their [AgentId.key]) the Linux environment holds.
 */
@Serializable(with = LocalRuntimeMetadataSerializer::class)
data class LocalRuntimeMetadata(
    val version: String,
    val port: Int,
    val installedAt: Long,
    val runtimeVersion: String = "",
    val abi: String = "",
    val components: Set<String> = emptySet(),
    val fullDevelopmentToolsInstalled: Boolean = false,
    val fullDebianDevelopmentToolsInstalled: Boolean = false,
) {
    fun has(agent: AgentId): Boolean = agent.key in components

    fun with(agent: AgentId): LocalRuntimeMetadata = copy(components = components + agent.key)

    /** The Debian tool set only counts when the Antigravity environment is installed. */
    fun hasFullDevelopmentTools(): Boolean =
        fullDevelopmentToolsInstalled && (!has(AgentId.ANTIGRAVITY) || fullDebianDevelopmentToolsInstalled)
}
