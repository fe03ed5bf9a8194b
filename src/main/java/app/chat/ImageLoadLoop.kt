package app.chat

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Loads each picked image off the main thread and reports either the bitmap or a failure.
class ImageLoadLoop(
    private val context: Context,
    private val onLoaded: (Bitmap) -> Unit,
    private val onMissing: () -> Unit,
) {
    /**
     * Loads images one at a time in list order. Each failed load calls onMissing once, and an
     * empty list calls nothing. Callbacks run on the caller's dispatcher.
     */
    suspend fun run(uris: List<Uri>) {
        uris.forEach { uri ->
            val bitmap = withContext(Dispatchers.IO) { loadImage(context, uri) }
            if (bitmap != null) onLoaded(bitmap) else onMissing()
        }
    }
}
