/*
 * Holds one chat message: sender side, ordered parts, attachments, preview bitmaps and timing,
 * with a random UUID id and the current time as defaults.
 */
package app.chat

import java.util.UUID

data class ChatMessage(
    val id: String = UUID.randomUUID().toString(),
    val isUser: Boolean,
    val parts: List<ChatPart>,
    val attachments: List<com.dalvaro.andcode.core.api.PromptAttachment> = emptyList(),
    val previews: List<android.graphics.Bitmap> = emptyList(),
    val createdAt: Long = System.currentTimeMillis(),
    val completedAt: Long? = null,
    val isStreaming: Boolean = false,
) {
    /**
     * Keeps only TextPart entries, in order; a message without any yields an empty string.
     */
    fun plainText(): String = parts
        .filterIsInstance<TextPart>()
        .joinToString(separator = "") { it.text }

    /** The message's text, as [plainText] joins it. */
    val text: String get() = plainText()
}
