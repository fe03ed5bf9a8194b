/*
 * Image inline whose id is its text, so the url has no part in the id.
 */
package app.chat

data class ImageInline(val text: String, val url: String) : Inline {
    override val id: String get() = text

    override fun toString(): String = "Image(text=$text, url=$url)"
}
