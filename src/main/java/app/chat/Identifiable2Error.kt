/*
 * Data holder pairing an id with an ErrorInfo, printed as Error(...).
 */
package app.chat

data class ErrorPart(
    override val id: String,
    val part: ErrorInfo,
) : Identifiable2 {
    override fun toString(): String = "Error(id=$id, part=$part)"
}
