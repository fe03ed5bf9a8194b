/*
 * Describes an image attachment by id, MIME type and URL; the filename may be null.
 */
package app.chat

data class ImageInfo(
    override val id: String,
    val mime: String,
    val url: String,
    val filename: String?,
) : Identifiable {
    override fun toString(): String = "Image(id=$id, mime=$mime, url=$url, filename=$filename)"
}
