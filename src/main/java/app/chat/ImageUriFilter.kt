package app.chat

import android.content.ClipData
import android.content.ContentResolver
import android.net.Uri

// Keeps the content URIs of the clip whose MIME type is an image.
class ImageUriFilter(
    private val clipData: ClipData,
    private val resolver: ContentResolver,
) {
    /**
     * Clip items without a URI, such as plain text, are dropped. Only content URIs are checked,
     * and a resolver error or an unknown type counts as not an image.
     */
    suspend fun run(): List<Uri> =
        (0 until clipData.itemCount)
            .mapNotNull { index -> clipData.getItemAt(index).uri }
            .filter { uri ->
                uri.scheme == "content" &&
                    runCatching { resolver.getType(uri)?.startsWith("image/") == true }
                        .getOrDefault(false)
            }
}
