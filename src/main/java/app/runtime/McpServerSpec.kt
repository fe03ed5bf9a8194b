/*
 * Describes a server reached by command or URL, plus env, headers and agents.
 */
package app.runtime

data class McpServerSpec(
    val name: String,
    val command: List<String>?,
    val url: String?,
    val env: Map<String, String>,
    val headers: Map<String, String>,
    val agents: Set<String>,
)
