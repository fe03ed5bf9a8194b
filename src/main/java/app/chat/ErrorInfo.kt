/*
 * Holds an error message under an id; toString prints both fields.
 */
package app.chat

data class ErrorInfo(
    override val id: String,
    val message: String,
) : Identifiable {
    override fun toString(): String = "Error(id=$id, message=$message)"
}
