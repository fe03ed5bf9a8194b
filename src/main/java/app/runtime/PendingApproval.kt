/*
 * Pairs an rpc id, kept as any JSON element, with an approval kind.
 */
package app.runtime

import kotlinx.serialization.json.JsonElement

data class PendingApproval(
    val rpcId: JsonElement,
    val kind: ApprovalKind,
)
