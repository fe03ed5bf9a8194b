/*
 * Copies a chat image into the shared Pictures/AndCode media folder and reports whether that
 * worked. It returns false below API level 29, when the bytes cannot be read, when the insert
 * fails, or when the write fails.
 */
package app.chat

import android.content.ContentValues
import android.content.Context
import android.provider.MediaStore

class ImageSaver (
        private val context: Context,
        private val image: ChatImageSource,
) {
    suspend fun save (): Boolean {
        // The relative_path and is_pending columns used below exist only from API 29.
        if (android.os.Build.VERSION.SDK_INT < 29) return false
        val bytes: ByteArray = readImageBytes(image, context) ?: return false
        val values = ContentValues().apply {
            put("_display_name", displayName(image))
            put("mime_type", mimeType(image))
            put("relative_path", "Pictures/AndCode")
            // The entry stays pending, hidden from other apps, until the write succeeds and the
            // flag is cleared to 0.
            put("is_pending", 1)
        }
        val resolver = context.contentResolver
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return false
        // Publish the entry once written; remove it if anything fails on the way.
        return try {
            val stream = checkNotNull(resolver.openOutputStream(uri)) { "Cannot open image destination" }
            stream.use { output -> output.write(bytes) }
            resolver.update(uri, ContentValues().apply { put("is_pending", 0) }, null, null)
            true
        } catch (e: Exception) {
            resolver.delete(uri, null, null)
            false
        }
    }
}
