/*
 * Builds an image attachment on the IO dispatcher. Only when building succeeds are the attachment
 * and the original bitmap passed to addAttachmentPreview, back in the caller's context.
 */
package app.navigation

import app.chat.SessionViewModel as ChatViewModel

import android.content.Context
import android.graphics.Bitmap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ImageAttachmentSender(
    val appContext: Context,
    val bitmap: Bitmap,
    val attachmentReceiver: ChatViewModel
) {

    suspend fun send() {
        // Encoding runs off the main thread; failures are dropped silently.
        runCatching {
            withContext(Dispatchers.IO) {
                ImageAttachmentBuilder(appContext, bitmap).build()
            }
        }.onSuccess { attachment ->
            attachmentReceiver.addAttachmentPreview(attachment, bitmap)
        }
    }
}
