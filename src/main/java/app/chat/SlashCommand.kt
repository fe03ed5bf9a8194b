/*
 * Value pairing a command name and an Int description resource with an ApprovalKind action.
 */
package app.chat

import app.runtime.ApprovalKind

data class SlashCommand(
    val name: String,
    val descriptionRes: Int,
    val action: ApprovalKind,
)
