package app.chat

/** Maps an inline node to the text its parent's id is built from (kind 28: the node's id). */
class InlineFormatter(private val kind: Int) {
    fun invoke(node: Any?): CharSequence = (node as Inline).id
}
