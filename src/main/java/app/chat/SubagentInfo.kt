/*
 * Subagent data; status defaults to "running" when not given.
 */
package app.chat

data class SubagentInfo(
    val id: String,
    val name: String,
    val status: String? = "running",
    val providerId: String? = "",
)
