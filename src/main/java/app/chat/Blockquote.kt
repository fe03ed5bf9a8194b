/*
 * A block that holds quoted inline elements directly, with no nested blocks.
 */
package app.chat

data class Blockquote(val inlines: List<Inline>) : Block
