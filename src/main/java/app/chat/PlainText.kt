/*
 * A plain inline text run; its id is the text itself.
 */
package app.chat

data class Plain(val text: String) : Inline {
    override val id: String
        get() = text
}
