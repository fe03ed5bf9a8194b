/*
 * Immutable record of a tool-call request, identified by request and session ids.
 */
package app.runtime

/**
 * ツール呼び出しのリクエスト。
 *
 * - [toolInputJson]: ツールへの入力の JSON。
 */
data class Request2(
    val requestId: String,
    val androidSessionId: String,
    val kind: MessageKind,
    val toolName: String,
    val toolInputJson: String,
    val permissionLabel: String,
    val claudeSessionId: String?,
) {
    /**
     * Labels the output Request rather than using the class name, and prints every field,
     * toolInputJson included.
     */
    override fun toString(): String =
        "Request(requestId=$requestId, androidSessionId=$androidSessionId, kind=$kind, " +
            "toolName=$toolName, toolInputJson=$toolInputJson, permissionLabel=$permissionLabel, " +
            "claudeSessionId=$claudeSessionId)"
}
