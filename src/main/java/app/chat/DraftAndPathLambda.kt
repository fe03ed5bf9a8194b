/*
 * Maps one argument to a string, with caseIndex choosing how. Case 0 fills the view model's
 * workspace attachment note template for a PromptAttachment. Any other index looks up the saved
 * draft text for a session id.
 */
package app.chat

import com.dalvaro.andcode.core.api.PromptAttachment
import com.dalvaro.andcode.data.settings.Draft

class DraftAndPathLambda(val viewModel: ChatViewModel, val caseIndex: Int) : Function1<Any?, Any?> {
    override fun invoke(p: Any?): Any? =
        when (caseIndex) {
            0 -> {
                val attachment = p as PromptAttachment
                // A null workspacePath is formatted as an empty string, not as the text null.
                String.format(
                    viewModel.workspaceAttachmentNoteTemplate,
                    *arrayOf<Any>(
                        attachment.workspacePath ?: ""
                    ),
                )
            }
            else -> {
                val sessionId = p as String
                val store = viewModel.attachmentStore
                // A draft that is missing or fails to decode is treated as no draft.
                val draft = if (store != null) {
                    // Locks on the store, so this read never overlaps other code that synchronizes
                    // on the same store.
                    synchronized(store) {
                        runCatching {
                            // Drafts are stored per session under "draft_" plus the id; for
                            // example, session "s1" reads "draft_s1".
                            val string = store.prefs.getString("draft_" + sessionId, null)
                            if (string != null) {
                                store.json.decodeFromString(Draft.serializer(), string)
                            } else {
                                null
                            }
                        }.getOrNull()
                    }
                } else {
                    null
                }
                draft?.text
            }
        }
}
