/*
 * Strikethrough inline whose id joins each child's InlineFormatter output.
 */
package app.chat

internal data class Strikethrough(
    val inlines: List<Any>,
) : Inline {
    override val id: String
        get() = inlines.joinToString("", transform = InlineFormatter(28)::invoke)
}
