/*
 * Holds an optional prompt id; instances compare, hash and print by that id alone.
 */
package app.runtime

class StagedSystemPrompt(val promptId: String?) {
    override fun equals(other: Any?) = other is StagedSystemPrompt && promptId == other.promptId
    override fun hashCode() = promptId.hashCode()
    override fun toString() = "StagedSystemPrompt(id=" + promptId + ")"
}
