package app.chat

import android.content.ClipData
import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.Base64
import android.util.Log
import java.net.URL
import java.util.Locale

/** An image the user pasted or picked, before it is loaded. */
typealias PendingImage = Uri

/** The content URIs of the clip's image items. */
suspend fun ClipData.imageUris(resolver: ContentResolver): List<PendingImage> = ImageUriFilter(this, resolver).run()

/** Reads the image at [uri] and scales it to at most 1024 px a side; null when it cannot be read. */
fun loadImage(context: Context, uri: Uri): Bitmap? =
    try {
        context.contentResolver.openInputStream(uri)?.use { MessageSet.readBytes(it) }
            ?.let { MessageSet.scaleBitmap(it, 1024) }
    } catch (e: Exception) {
        Log.w("ChatImage", "Failed to load image", e)
        null
    }

/** The MIME type of an image `data:` URL ("data:image/png;base64,..." gives "image/png"), else null. */
fun mimeTypeOfDataUrl(url: String): String? {
    if (!url.startsWith("data:")) return null
    val mime = url.removePrefix("data:").substringBefore(',').substringBefore(';').trim().lowercase(Locale.ROOT)
    return mime.takeIf { it.startsWith("image/") }
}

/** The image's bytes: decoded from a `data:` URL, read through the resolver, or downloaded. */
internal fun readImageBytes(image: ChatImageSource, context: Context): ByteArray? = runCatching {
    val url = image.url
    when {
        url.startsWith("data:") -> Base64.decode(url.substringAfter(','), Base64.DEFAULT)
        url.startsWith("content:") || url.startsWith("file:") ->
            context.contentResolver.openInputStream(Uri.parse(url))?.use { MessageSet.readBytes(it) }
        url.startsWith("http://") || url.startsWith("https://") -> URL(url).openStream().use { MessageSet.readBytes(it) }
        else -> null
    }
}.getOrNull()

/** The image's MIME type, or image/png when it names none. */
internal fun mimeType(image: ChatImageSource): String =
    image.mime.takeIf { it.startsWith("image/") } ?: mimeTypeOfDataUrl(image.url) ?: "image/png"

/** The file name to save the image under: its own name, else one built from the time and type. */
internal fun displayName(image: ChatImageSource): String {
    image.filename?.takeIf { it.isNotBlank() }?.let { return it }
    val extension = when (mimeType(image)) {
        "image/jpeg" -> "jpg"
        "image/svg+xml" -> "svg"
        else -> mimeType(image).substringAfter('/')
    }
    return "andcode-${System.currentTimeMillis()}.$extension"
}

/** The image shown in the viewer, as the save path names it. */
typealias ImagePreviewState = ChatImageSource

/** Writes the image's bytes to [uri] (a document the user picked); false when either side fails. */
internal fun importImage(context: Context, image: ChatImageSource, uri: Uri): Boolean = runCatching {
    val bytes = readImageBytes(image, context) ?: return false
    context.contentResolver.openOutputStream(uri)?.use { it.write(bytes) } ?: return false
    true
}.getOrDefault(false)
