/*
 * Italic wrapper whose id joins its children's ids with no separator.
 */
package app.chat

data class ItalicInline(val inlines: List<Inline>) : Inline {
    override val id: String
        get() = inlines.joinToString("") { it.id }

    override fun toString(): String = "Italic(inlines=$inlines)"
}
