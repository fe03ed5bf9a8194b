/*
 * Loads attachments from a picked URI on the IO dispatcher, then hands each one to the chat view
 * model. Attachments with a bitmap go through addAttachmentPreview, and the others are appended
 * directly to uiState's attachment list. Cancellation is rethrown, and any other failure is logged
 * and shown as a short toast.
 */
package app.navigation

import android.content.Context
import android.net.Uri
import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.MutableState
import app.chat.ChatViewModel
import com.dalvaro.andcode.R
import com.dalvaro.andcode.core.api.PromptAttachment
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

suspend fun CoroutineScope.attachFiles(
    context: Context,
    uri: Uri,
    pendingAttachments: MutableState<List<PromptAttachment>>,
    currentSession: MutableState<AgentSessionSummary?>,
    attachmentStore: ChatViewModel,
) {
    // runCatching would also capture CancellationException, so onFailure rethrows it to keep
    // cancellation working; any other error stays inside result.
    val result = runCatching {
        withContext(Dispatchers.IO) {
            loadAttachmentBitmaps(
                context = context,
                uri = uri,
                pendingAttachments = pendingAttachments,
                session = currentSession,
            )
        }
    }.onFailure { if (it is CancellationException) throw it }
    result.getOrNull()?.forEach { (attachment, bitmap) ->
        if (bitmap != null) {
            attachmentStore.addAttachmentPreview(attachment, bitmap)
        } else {
            attachmentStore.uiState.update { it.copy(attachments = it.attachments + attachment) }
        }
    }
    // Reached only on failure, when getOrNull above returned null and nothing was added.
    result.exceptionOrNull()?.let { error ->
        Log.w("AndCodeApp", "Failed to attach file", error)
        Toast.makeText(context, context.getString(R.string.attachment_failed), Toast.LENGTH_SHORT).show()
    }
}
