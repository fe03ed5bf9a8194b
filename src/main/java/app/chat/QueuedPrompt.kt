/*
 * Bundles a prompt's text with its attachments and image previews as one queued unit.
 */
package app.chat

data class QueuedPrompt (
        val text: String,
        val attachments: List<ComposerAttachment>,
        val imagePreviews: List<RemoteImagePreview>,
)
