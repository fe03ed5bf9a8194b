/*
 * Records which files a patch touched, tied to its message.
 */
package app.chat

data class PatchPart(
    override val id: String,
    val messageId: String,
    val files: List<String>
) : Identifiable {
    /**
     * Mixes id, files and messageId in that order with factor 31.
     */
    override fun hashCode(): Int = (id.hashCode() * 31 + files.hashCode()) * 31 + messageId.hashCode()

    override fun toString(): String = "Patch(id=$id, files=$files, messageId=$messageId)"
}
