/*
 * Describes a packaged local runtime: its versions, its port, and the build for each supported CPU
 * ABI.
 */
package app.runtime

import kotlinx.serialization.Serializable

@Serializable
data class LocalRuntimeManifest(
    val schemaVersion: Int,
    val runtimeVersion: String,
    val openCodeVersion: String,
    val alpineVersion: String,
    val port: Int,
    val architectures: Map<String, LocalRuntimeArchitecture>,
) {
    /**
     * Looks up the entry for an exact ABI key and throws IllegalArgumentException if that ABI is
     * absent.
     */
    fun findArchitecture(abi: String): LocalRuntimeArchitecture =
        architectures[abi] ?: throw IllegalArgumentException("Local runtime does not support ABI $abi")
}
