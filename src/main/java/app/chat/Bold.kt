/*
 * Wraps inlines; its id joins their ids with no separator.
 */
package app.chat

data class Bold(val inlines: List<Inline>) : Inline {
    override val id: String get() = inlines.joinToString("") { it.id }
}
