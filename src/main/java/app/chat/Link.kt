/*
 * An inline link whose id is its visible text, not its url.
 */
package app.chat

data class Link(val text: String, val url: String) : Inline {
    override val id: String
        get() = text
}
