/*
 * Inline code whose id is its text, so equal texts give equal ids.
 */
package app.chat

data class Code(val text: String) : Inline {
    override val id: String get() = text
}
