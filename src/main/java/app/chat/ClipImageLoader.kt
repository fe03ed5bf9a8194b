/*
 * Resolves image URIs from clip data on the IO dispatcher, then passes them to onResult, or calls
 * onEmpty when there are none.
 */
package app.chat

import android.content.ClipData
import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadClipImages(
    clipData: ClipData?,
    context: Context,
    onEmpty: () -> Unit,
    onResult: suspend (List<PendingImage>) -> Unit,
) {
    // A null clip yields null here, which orEmpty turns into an empty list, so onEmpty runs.
    val images = if (clipData != null) {
        val contentResolver = context.contentResolver
        withContext(Dispatchers.IO) {
            clipData.imageUris(contentResolver)
        }
    } else {
        null
    }.orEmpty()
    if (images.isEmpty()) {
        onEmpty()
    } else {
        onResult(images)
    }
}
