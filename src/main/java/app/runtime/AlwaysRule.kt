/*
 * Serializable pair of a tool name and an optional command prefix, null by default.
 */
package app.runtime

import kotlinx.serialization.Serializable

@Serializable
data class AlwaysRule(val toolName: String, val commandPrefix: String? = null)
