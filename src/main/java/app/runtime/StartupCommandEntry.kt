/*
 * Serializable startup command with an optional check command; StartupCommand is an alias for it.
 */
package app.runtime

import kotlinx.serialization.Serializable

@Serializable
data class StartupCommandEntry(
    val command: String = "",
    val checkCommand: String? = null
)

typealias StartupCommand = StartupCommandEntry
