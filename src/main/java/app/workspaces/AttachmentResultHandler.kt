/*
 * Turns content URIs picked for the composer into prompt attachments. Each URI gets its own
 * coroutine on scope, which reads the file on the IO dispatcher into a base64 data URL. It then
 * decodes those bytes back out of the URL to try for a bitmap. Attachments that yield a bitmap go
 * to the view model together with their preview, and all others are appended straight to its
 * uiState's attachment list.
 */
package app.workspaces

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Base64
import android.widget.Toast
import androidx.compose.runtime.State
import app.agent.status.SessionClient
import app.chat.ChatUiState
import app.chat.SessionViewModel
import com.dalvaro.andcode.R
import com.dalvaro.andcode.core.api.PromptAttachment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The files picked for the chat's composer become attachments of the next prompt, as data URLs;
 * images also get a preview. A file that can't be read is skipped, with a toast that says so.
 */
class AttachmentResultHandler(
    private val scope: CoroutineScope,
    private val context: Context,
    private val workspaceState: State<SessionClient?>,
    private val chatState: State<ChatUiState>,
    private val chatViewModel: SessionViewModel,
    val kind: Int,
) : (List<Uri>) -> Unit {
    override fun invoke(uris: List<Uri>) {
        for (uri in uris) {
            // Launching one coroutine per URI means a failure skips only that file, and
            // attachments may arrive in a different order than they were picked.
            scope.launch {
                // Any exception while reading, including a null stream hitting the !! below,
                // becomes null here and shows the toast on the main thread.
                val attachment = withContext(Dispatchers.IO) { runCatching { read(uri) }.getOrNull() }
                    ?: return@launch withContext(Dispatchers.Main) {
                        Toast.makeText(context, context.getString(R.string.attachment_failed), Toast.LENGTH_SHORT).show()
                    }
                val bytes = Base64.decode(attachment.url.substringAfter("base64,"), Base64.NO_WRAP)
                // BitmapFactory returns null for bytes it cannot decode, so an image/ type that
                // does not decode is added as a plain attachment.
                val preview = if (attachment.mime.startsWith("image/")) BitmapFactory.decodeByteArray(bytes, 0, bytes.size) else null
                if (preview != null) {
                    chatViewModel.addAttachmentPreview(attachment, preview)
                } else {
                    chatViewModel.uiState.update { it.copy(attachments = it.attachments + attachment) }
                }
            }
        }
    }

    private fun read(uri: Uri): PromptAttachment {
        val resolver = context.contentResolver
        val mime = resolver.getType(uri) ?: "application/octet-stream"
        // The name comes from the provider's display name, then the URI's last path segment, then
        // the literal "attachment".
        val name = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) cursor.getString(0) else null
        } ?: uri.lastPathSegment ?: "attachment"
        // The whole file is read into memory before encoding.
        val bytes = resolver.openInputStream(uri)!!.use { it.readBytes() }
        // A PNG gives "data:image/png;base64," plus the bytes. NO_WRAP keeps line breaks out, so
        // the decode in invoke reads back exactly these bytes.
        return PromptAttachment(name, mime, "data:$mime;base64," + Base64.encodeToString(bytes, Base64.NO_WRAP))
    }
}
