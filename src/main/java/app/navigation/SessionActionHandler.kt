/*
 * A String callback that requests a load of the given session id.
 */
package app.navigation

internal class SessionActionHandler(
    private val repository: IdLoader,
    private val kind: Int,
) : (String) -> Unit {
    override fun invoke(sessionId: String) {
        // A kind of 0 passes DELETE, and any other value passes ARCHIVE.
        when (kind) {
            0 -> repository.requestLoad(sessionId, NoUrlChange.DELETE)
            else -> repository.requestLoad(sessionId, NoUrlChange.ARCHIVE)
        }
    }
}
